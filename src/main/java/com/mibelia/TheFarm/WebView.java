package com.mibelia.TheFarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebViewClient;

/**
 * Shows the page given in the "url" extra. Links open inside the same view; the home arrow and
 * back close the screen.
 */
public class WebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform view is fully qualified, because this class takes its simple name.
        android.webkit.WebView web = new android.webkit.WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A missing url leaves the page blank.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            web.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
