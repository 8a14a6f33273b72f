/*
 * Runs an HTML5 game in a WebView and turns the game's end signal into a challenge result.
 * onCreate reads the game address, a background image and an optional landscape flag from the
 * item, then loads the game. The WebViewClient hides the loading panel when a page finishes and
 * shows an error dialog when loading fails. It also watches each navigation for the end address,
 * parses the score from it, stores the score in puntuation and calls endReto. endRetoValues
 * reports puntuation under interactionData.
 */
package com.mibelia.TheFarm.Retos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibelia.TheFarm.Customs.CustomDialog;
import com.mibelia.TheFarm.Interfaces.RetoGenericoInterface;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.RetoGenerico;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Retohtml5 extends RetoGenerico {

    WebView mWebView;

    private ImageMibelia bg;
    private String image;
    /**
     * Stays 0 unless extra data holds a non-null "horizontal"; only the value 1 switches the
     * screen to landscape.
     */
    private int horizontal=0;

    String data;
    String urlCupon;
    /**
     * Score text from the game's end data; stays null if the end data is missing or cannot be
     * parsed.
     */
    String puntuation;

    LinearLayout  ll_cargar;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.juego_html);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ll_cargar = (LinearLayout)findViewById(R.id.progresCargandoRetos);

        try {
            urlCupon = item.getUrl_game();
            // urlCupon is used for the first load and for the reload on REPETIR, so both carry
            // this parameter.
            urlCupon += "&noBackground=true";

            String extra_data = item.getExtra_data();
            JSONObject json_extra = new JSONObject(extra_data);
            // getString throws when "game_bg" is absent, which skips the horizontal read below and
            // leaves image null and horizontal 0.
            image = json_extra.getString("game_bg");
            if(!json_extra.isNull("horizontal")) {
                horizontal = json_extra.getInt("horizontal");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(horizontal==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        bg=(ImageMibelia)findViewById(R.id.bg);
        ImageConfig imageConfig= new ImageConfig(image);
        imageConfig.setHas_cache(true);
        bg.set(imageConfig);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, so after the first load the panel stays hidden,
                // reloads included.
                ll_cargar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the game so that only the error dialog stays in front.
                mWebView.setVisibility(View.GONE);
                new CustomDialog(Retohtml5.this).textDialogWithExit(getResources().getString(R.string.error_juego)).show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The game signals its end by navigating to a URL carrying the result as "data=<json>"
                if(url.contains("end&data") ) {
                    mWebView.stopLoading();
                    try {
                        // Example: ".../end&data=%7B%22puntuacion%22%3A%2240%22%7D" gives rs[1] =
                        // the encoded part, which decodes to {"puntuacion":"40"} and sets
                        // puntuation to "40". A URL holding "end&data" but no "data=" throws here,
                        // is caught, and leaves puntuation unchanged.
                        String[] rs = url.split("data=");
                        data = URLDecoder.decode(rs[1], "UTF-8");
                        JSONObject json = new JSONObject(data);
                        puntuation = json.getString("puntuacion");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // endReto runs even when parsing failed, so the challenge still ends with
                        // whatever puntuation holds.
                        endReto(new RetoGenericoInterface() {
                            @Override
                            public void endRetoWithState(EndRetoResultState estado, Object object) {
                                // Both finishing states close the screen with RESULT_OK, so they
                                // look the same from outside this screen.
                                if (estado == EndRetoResultState.FINISH || estado == EndRetoResultState.FINISHNOSUPERA) {
                                    setResult(RESULT_OK,new Intent());
                                    finish();
                                } else if (estado == EndRetoResultState.REPETIR) {
                                    // Restarts the game from its start address; the loading panel
                                    // is not shown again.
                                    mWebView.loadUrl(urlCupon);
                                }  else {
                                    if(!isFinishing()) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The end address is only a signal: the WebView does not load it.
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(urlCupon);
        // A transparent WebView lets the bg image behind it show through the game page.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    public JSONObject endRetoValues() {

        JSONObject json =null;
        try {
            json = new JSONObject();
            // If puntuation is null, org.json's put removes the key, so interactionData is left
            // out of the object.
            json.put("interactionData",puntuation);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    public void onDestroy() {
        // Drawables are released first; the WebView is then taken out of RootView so it has no
        // parent when destroy runs.
        Utils.nullViewDrawablesRecursive(findViewById(R.id.RootView));
        mWebView.clearCache(true);
        if(mWebView!=null){
            RelativeLayout rl = (RelativeLayout)findViewById(R.id.RootView);
            rl.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView=null;
        bg=null;
        System.gc();
        super.onDestroy();
    }
}
