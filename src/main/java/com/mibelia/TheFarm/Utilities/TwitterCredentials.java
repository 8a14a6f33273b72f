package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renvetia.twitter.TwitterManager;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in with OAuth: gets a request token, shows Twitter's authorization page, catches
 * the redirect to CALLBACK and trades its verifier for the user's access token. The token is
 * stored in prefs "preferences" as "tokenTwitter" and "secretTwitter", and the screen finishes
 * with RESULT_OK. A refusal, back or an error finishes with RESULT_CANCELED.
 */
public class TwitterCredentials extends Activity {

    // Never loaded: the page is intercepted when Twitter redirects to it.
    private static final String CALLBACK = "thefarm://twitter";

    private final Twitter twitter = new TwitterFactory(TwitterManager.configuration().build()).getInstance();
    private RequestToken requestToken;
    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK)) {
                    return false;
                }
                // A refused authorization comes back without oauth_verifier.
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    finish();
                } else {
                    step(verifier);
                }
                return true;
            }
        });
        setContentView(web);
        step(null);
    }

    /**
     * Without a verifier gets the request token and opens the authorization page; with one gets
     * and stores the access token. The network part runs off the UI thread.
     */
    private void step(final String verifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                try {
                    if (verifier == null) {
                        requestToken = twitter.getOAuthRequestToken(CALLBACK);
                        // Not requestToken.getAuthorizationURL(): it reads twitter4j's global
                        // settings, not the ones this Twitter was built with.
                        final String url = twitter.getConfiguration().getOAuthAuthorizationURL()
                                + "?oauth_token=" + requestToken.getToken();
                        next = new Runnable() {
                            @Override
                            public void run() {
                                web.loadUrl(url);
                            }
                        };
                    } else {
                        AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                        getSharedPreferences("preferences", MODE_PRIVATE).edit()
                                .putString("tokenTwitter", token.getToken())
                                .putString("secretTwitter", token.getTokenSecret())
                                .commit();
                        next = new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        };
                    }
                } catch (final Exception e) {
                    next = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TwitterCredentials.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    };
                }
                runOnUiThread(next);
            }
        }).start();
    }
}
