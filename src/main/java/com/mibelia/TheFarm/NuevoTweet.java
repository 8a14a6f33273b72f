package com.mibelia.TheFarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvetia.twitter.TwitterListener;
import com.renvetia.twitter.TwitterManager;

import java.net.URLDecoder;

import twitter4j.Status;

/**
 * Writes a tweet for the hashtag in the "hasTag" extra (as TTimeline holds it: URL-encoded,
 * without "#"). The text starts with the hashtag; sending posts it through TwitterManager and
 * finishes with RESULT_OK, or shows a toast on failure.
 */
public class NuevoTweet extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String tag = getIntent().getStringExtra("hasTag");
        try {
            tag = tag == null ? "" : URLDecoder.decode(tag, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!tag.startsWith("#")) {
            tag = "#" + tag;
        }

        final EditText text = new EditText(this);
        text.setText(tag + " ");
        text.setSelection(text.length());
        final Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while posting, so one tap sends one tweet.
                send.setEnabled(false);
                TwitterManager.getInstance().updateStatus(NuevoTweet.this, text.getText().toString(), new TwitterListener<Status>() {
                    @Override
                    public void onTwitterRequestSucceeded(Status result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onTwitterRequestError(Throwable e) {
                        send.setEnabled(true);
                        Toast.makeText(NuevoTweet.this, R.string.producido_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing login makes TwitterManager open TwitterCredentials from here.
        TwitterManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
