package mibelia.com.clonesdk.Interfaces;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * Methods meant to be called from script running in a WebView page.
 */
public interface HTJavaScriptInterface {
    @JavascriptInterface
    void showToast(String toast);

    @JavascriptInterface
    void puntuation(JSONObject json);

    @JavascriptInterface
    String giveResolution();
}
