package mibelia.com.clonesdk.Interfaces;

import android.webkit.JavascriptInterface;

/**
 * Methods meant to be called from script running in a WebView page.
 */
public interface HTJavaScriptInterface {
    @JavascriptInterface
    void showToast(String toast);

    /**
     * The bridge passes only numbers, booleans and strings, so the page sends the score as JSON text.
     */
    @JavascriptInterface
    void puntuation(String json);

    @JavascriptInterface
    String giveResolution();
}
