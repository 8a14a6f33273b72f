/*
 * Shows one web page inside an activity that has an up-navigation action bar, a loading indicator
 * and a JavaScript bridge named HT. onCreate wraps a join point around its call, using a static
 * part made once in the class initializer. It then runs three steps in a fixed order: the body
 * that sets up the view, then two banner requests, then a stats call. Each later step uses the
 * simple name of the declaring type read from the join point. The indicator hides when a page
 * finishes, and the whole web view hides on a load error.
 */
package com.mibelia.TheFarm;

import android.graphics.Point;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;

import mibelia.com.clonesdk.Interfaces.HTJavaScriptInterface;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class HTWebView extends ActionBarActivity {
    /**
     * Set once by the static initializer; onCreate reads it on every call to build its join point.
     */
    private static JoinPoint.StaticPart onCreateStaticPart = null;
    LinearLayout ll_cargar;
    WebView mWebView;
    private String urlCupon;

    static {
        initStaticParts();
    }

    /**
     * Describes onCreate(Bundle icicle) as a method-execution static part, which the static block
     * builds before any instance exists.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("HTWebView.java", HTWebView.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.mibelia.TheFarm.HTWebView", "android.os.Bundle", "icicle",
                "", "void"), 48);
    }

    @Override
    public void onCreate(Bundle icicle) {
        // The activity is passed as both this and target, and the bundle as the only argument; the
        // helpers below read only the signature.
        JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this, icicle);
        onCreateTrackingStats(icicle, joinPoint);
    }

    // Runs the banner-wrapped body, then sends the screen to Google stats
    private void onCreateTrackingStats(Bundle icicle, JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // The declaring type in the signature is com.mibelia.TheFarm.HTWebView, so className is
        // "HTWebView".
        String className = methodSignature.getDeclaringType().getSimpleName();
        onCreateWithBanners(icicle, joinPoint);
        // Stats are sent only after the body and both banner calls return, so an exception in any
        // of them skips this call.
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    // Runs the body, then requests the banners for this screen
    private void onCreateWithBanners(Bundle icicle, JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        // The body runs first so the layout exists before the banner requests receive this
        // activity.
        onCreateBody(icicle);
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
    }

    private void onCreateBody(Bundle icicle) {
        // super.onCreate must come before setContentView and the action bar calls;
        // getSupportActionBar is used with no null check, so the theme must provide an action bar.
        super.onCreate(icicle);
        setContentView(R.layout.canjeo_premio);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
        getSupportActionBar().setTitle(getApplication().getResources().getString(R.string.app_name));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Only onPageFinished hides this indicator, and nothing here shows it again, so it stays
        // hidden after the first finished page.
        ll_cargar=(LinearLayout) findViewById(R.id.progresCargandoRetos);

        mWebView=(WebView)findViewById(R.id.webview);
        // With the cache off, each load goes to the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        final HTJavaScriptInterface jsi = new HTJavaScriptInterface() {
            @Override
            public String giveResolution() {
                // Returns the default display size in pixels as JSON text; for example, a 1080 by
                // 1920 screen gives a string such as {"w":1080,"h":1920}. If put throws, the
                // partly filled object is still returned.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                JSONObject paramsJSON = new JSONObject();
                try {
                    paramsJSON.put("w",width);
                    paramsJSON.put("h",height);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return ""+paramsJSON;
            }

            @Override
            public void puntuation(String points) {

            }

            @Override
            public void showToast(String toast) {

            }
        };
        // Registered before loadUrl so the first page can already call HT.
        mWebView.addJavascriptInterface(jsi, "HT");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this screen.
                return false;
            }
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page, including one that failed.
                ll_cargar.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError er) {
                // Keeps WebViewClient's default handling, which cancels the load.
                super.onReceivedSslError(view, handler, er);
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the whole web view on any load error; the indicator is still hidden by
                // onPageFinished.
                mWebView.setVisibility(View.GONE);
            }
        });
        // The system property "thefarm.htwebview.url" can point it at another address.
        mWebView.loadUrl(System.getProperty("thefarm.htwebview.url", "https://203.0.113.10:61234/panelcontrol/Prueba_Demo/prueba.html"));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home arrow is handled here, and it closes this activity; other
        // items go to the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
