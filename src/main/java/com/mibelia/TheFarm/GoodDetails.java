/*
 * Shows one reward item passed in the launching intent under "item", loads its full detail from
 * the server and lets the user buy it. onCreate reads the item and its code, then starts the
 * detail request; the callback builds a fresh ItemGood from the response and passes it to filGood.
 * filGood fills the views and shows either the code panel, as a QR image or as text, or the buy
 * button. Buying goes through a confirmation dialog and then the buy request; on success it
 * broadcasts ACTUALIZA_MARKETPLACE locally and shows the returned code the same way. The codes and
 * price fields carry state from onCreate and filGood into the click handlers.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.ActivityChat;
import com.mibelia.TheFarm.Utilities.QRCodeEncoder;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.ItemGood;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodDetails extends ActivityChat {

    private ImageMibelia image;
    private ItemGood good;
    private String img;
    private String desc;
    /**
     * Code copied from the intent item in onCreate; a non-null value makes filGood show the code
     * panel instead of the buy button.
     */
    private String codes;
    /**
     * Points cost parsed in filGood and read again later by the buy dialog, so the button label
     * and the dialog always show the same number.
     */
    private int price;
    private String titulo;
    private JSONObject codesJson;
    private ProgressBar progres;
    private ImageMibelia imagen_qr;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up/home action simply closes this activity rather than starting a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_detail);
        // Makes the window fill the screen in both dimensions, overriding the size the layout or
        // theme would otherwise give it.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
        this.getActionBar().setTitle(getResources().getString(R.string.detalle_premio));
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayUseLogoEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            good = (ItemGood) bundle.getSerializable("item");
            // codes comes from the intent item, not from the fetched detail, so whatever the
            // caller passed decides the initial panel.
            codes = good.getCode();
        }
        // The screen stays hidden until this callback succeeds. Only filGood makes rl_general
        // visible, and a failure here shows an error instead.
        new API().getItemDetail(this, good.getUrl(), new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject jo, boolean todoOK, ProgressDialog pd) {
                if (pd != null && pd.isShowing()) { pd.dismiss(); }
                try {
                    if (!todoOK) throw new Exception("detail request failed: " + jo);
                    // Builds the item by reflection through its String constructor, passing the
                    // whole response JSON as text; any failure here, including a failed request
                    // from the line above, ends in the catch and shows the error toast.
                    ItemGood it = (ItemGood)Class.forName("mibelia.com.clonesdk.Models.ItemGood").getDeclaredConstructor(String.class).newInstance(jo.toString());
                    filGood(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GoodDetails.this, getResources().getString(R.string.producido_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Banner and analytics hooks run once the screen is set up
        String className = GoodDetails.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    /**
     * Runs on the detail callback with the freshly parsed item; it reads title, image and
     * description from that item, but the owned code from the codes field.
     */
    final void filGood(final ItemGood it) {
        titulo = it.getName();
        img = it.getImage();
        desc = it.getDescription();
        image = (ImageMibelia) findViewById(R.id.imagen);
        image.set(new ImageConfig(img));
        final RelativeLayout rl_codes = (RelativeLayout) this.findViewById(R.id.rl_codes);
        RelativeLayout rl_general = (RelativeLayout) this.findViewById(R.id.rl_general);
        imagen_qr = (ImageMibelia) findViewById(R.id.imagen_qr);
        final Button btn_comprar = (Button) this.findViewById(R.id.btn_comprar);
        final TextView code = (TextView) this.findViewById(R.id.code);
        // With a code present the buy button is hidden; code type "qr" renders the code as a
        // bitmap, and any other type shows it as plain text. Exceptions are only logged, so the
        // rest of the screen still fills.
        if (codes != null) {
            try {
                btn_comprar.setVisibility(View.GONE);
                rl_codes.setVisibility(View.VISIBLE);
                if(it.getCode_type().equals("qr")){
                    Bitmap bp = generateQrImage(codes);
                    imagen_qr.setImageBitmap(bp);
                    imagen_qr.setVisibility(View.VISIBLE);
                }else {
                    code.setText(codes);
                    code.setVisibility(View.VISIBLE);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            rl_codes.setVisibility(View.GONE);
        }
        try {
            // Price is the "value" of the first object in the price JSON array, e.g.
            // [{"value":50}] gives 50; if parsing fails, price keeps its earlier value, 0 on the
            // first fill.
            price = (new JSONArray(it.getPrice())).getJSONObject(0).getInt("value");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(titulo);
        TextView descrip = (TextView) findViewById(R.id.desc);
        descrip.setText(desc);
        // Example label with price 50: the comprar_por string, a space, then "50 pts".
        btn_comprar.setText(getResources().getString(R.string.comprar_por) + " " + price + " pts");
        btn_comprar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog body is the premio_coste string and the price, two platform line
                // separators, then the description.
                String text = getResources().getString(R.string.premio_coste) + " " + price + System.getProperty("line.separator") + System.getProperty("line.separator") + desc;
                new MaterialDialog.Builder(GoodDetails.this)
                        .title(titulo)
                        .contentColor(getResources().getColor(R.color.caption))
                        .content(text)
                        .positiveText(R.string.comprar)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Buys by the id of the fetched item, not the intent item; the
                                // result arrives in the nested callback below.
                                new API().buyGood(GoodDetails.this, it.getId(), new CallbackGenericJson() {
                                    @Override
                                    public void genericJson(final JSONObject jo, boolean todoOK, ProgressDialog pd) {
                                        if (pd != null && pd.isShowing()) {pd.dismiss();}
                                        if (todoOK) {
                                            // The local broadcast tells in-process receivers
                                            // registered for ACTUALIZA_MARKETPLACE that a purchase
                                            // happened; nothing leaves the app.
                                            Intent intent = new Intent("ACTUALIZA_MARKETPLACE");
                                            LocalBroadcastManager.getInstance(GoodDetails.this).sendBroadcast(intent);
                                            btn_comprar.setVisibility(View.GONE);
                                            try {
                                                rl_codes.setVisibility(View.VISIBLE);
                                                if(it.getCode_type().equals("qr")){
                                                    // The shown code comes from the buy response's
                                                    // "code" field; the codes field is not updated.
                                                    Bitmap bp = generateQrImage(jo.getString("code"));
                                                    imagen_qr.setImageBitmap(bp);
                                                    imagen_qr.setVisibility(View.VISIBLE);
                                                }else {
                                                    code.setText(jo.getString("code"));
                                                    code.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e1) {e1.printStackTrace(); }

                                        } else {
                                            try {
                                                // On failure the server's "detail" message is shown;
                                                // if it cannot be read, the generic error string is
                                                // shown instead.
                                                Toast.makeText(GoodDetails.this, jo.getString("detail"), Toast.LENGTH_LONG).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(GoodDetails.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
        // Revealed last, after every view above has its content.
        rl_general.setVisibility(View.VISIBLE);
    }

    /**
     * Encodes the text as a QR bitmap through QRCodeEncoder with a size argument of 150; returns
     * null when encoding throws WriterException.
     */
    private Bitmap generateQrImage(String contents) {
        Bitmap b = null;
        QRCodeEncoder encoder = new QRCodeEncoder(contents, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 150);
        try {
            b = encoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return b;
    }
}
