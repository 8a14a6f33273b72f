/*
 * Shows the current user's profile: a header with a blurred large picture, a round small picture,
 * counters for points, favourites and badges, and a list of recent activity fetched with getPerfil
 * for "me". onCreateView builds the header and shows any picture URL already saved as "urlimg" in
 * the "preferences" store. onViewCreated attaches the header and calls cargarItems, which runs
 * again each time the local broadcast registered in onAttach arrives. Tapping the small picture
 * offers gallery or camera. onActivityResult crops the chosen image to 300 by 300 into one fixed
 * file, uploads it, saves the returned URL and refreshes both pictures and Principal.img_menu.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Crop.CropImageIntentBuilder;
import com.mibelia.TheFarm.GenericViews.GenericListFragment;
import com.mibelia.TheFarm.Utilities.ImageUtils;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.Transformation.BlurTransformation;
import com.mibelia.imagesdk.Transformation.CropCircleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemLink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Perfil extends GenericListFragment{

    /**
     * The "preferences" store, read for "urlimg" and "userID"; onActivityResult writes "image" and
     * "urlimg" through its own getSharedPreferences call.
     */
    private SharedPreferences settings;
    /**
     * Header inflated in onCreateView; every header view below is looked up inside it, and
     * onViewCreated attaches it through lv.
     */
    private RelativeLayout cabecera;
    private ImageMibelia imgGrande;
    /**
     * Round small picture; it is the only header view that opens the picture chooser when tapped.
     */
    public ImageMibelia img;

    private TextView alarmas, nombre, puntos, favoritos, logros;
    /**
     * Stays null until crearFooter runs, so cargarItems can test it to add the footer at most
     * once.
     */
    private Button ver_mas;
    private LinearLayout ll_points, ll_favoritos, ll_logros;

    /**
     * Reused across reloads: cleared on each successful load, refilled, then assigned to the
     * inherited items.
     */
    private ArrayList<Item> arrayItems = new ArrayList<>();

    /**
     * The same photoProfile.jpg file is the crop output for both sources, the crop source after a
     * camera shot, and the file decoded for upload.
     */
    private File croppedImageFile;
    // Request codes for startActivityForResult
    private static int REQUEST_PICTURE = 1;
    private static int REQUEST_CROP_PICTURE = 2;
    /**
     * Both the gallery and the camera results lead to REQUEST_CROP_PICTURE, so every new picture
     * is cropped before it is uploaded.
     */
    private static int REQUEST_CAMERA = 3;



    /**
     * Any intent delivered here triggers a full reload; the filter set in onAttach limits delivery
     * to one action name.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Messages received
                cargarItems();
            }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The action name ends with app_name, so a sender must build the same string. The receiver
        // is registered here and removed in onDetach, so it only lives while the fragment is
        // attached.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter("UPDATE_LIST_FAV_ALARM"+getResources().getString(R.string.app_name)));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(fa).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Takes no arguments, since the fragment always loads the "me" profile.
     */
    public static Perfil newInstance() {
        Perfil fragment = new Perfil();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflated with no parent and not attached here, because onViewCreated adds it later as
        // the header view.
        View view = inflater.inflate(R.layout.perfil_header_, null, false);
        cabecera = (RelativeLayout) view;
        imgGrande = (ImageMibelia) cabecera.findViewById(R.id.photoProfileGrande);
        // The blurred picture is made inert, so taps reach only img.
        imgGrande.setClickable(false);
        imgGrande.setOnClickListener(null);
        img = (ImageMibelia)cabecera.findViewById(R.id.photoPr);
        settings = fa.getSharedPreferences("preferences", 0);
        no_items = (TextView)cabecera.findViewById(R.id.no_items);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.White));

        // Only a URL saved by an earlier upload is shown here; without one the pictures keep their
        // layout defaults until cargarItems returns. The same URL is loaded twice, blurred for the
        // background and circle-cropped for the avatar.
        if(!settings.getString("urlimg","").equals(""))
        {
            ImageConfig imageConfig = new ImageConfig(settings.getString("urlimg",""));
            imageConfig.setHas_cache(true);
            imageConfig.setTransform(new BlurTransformation(getActivity()));
            imgGrande.set(imageConfig);

            ImageConfig imageConfig1 = new ImageConfig(settings.getString("urlimg",""));
            imageConfig1.setHas_cache(true);
            imageConfig1.setTransform(new CropCircleTransformation());
            img.set(imageConfig1);

        }
        img.setOnClickListener(new View.OnClickListener() {

            public Bitmap fotoFace;

            @Override
            public void onClick(View v) {

                LayoutInflater inflater = fa.getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_alertdialog_obtenfoto_registro,
                        (ViewGroup) fa.findViewById(R.id.layout_root));
                TextView tx = (TextView) layout.findViewById(R.id.txt);

                tx.setText(fa.getResources().getString(R.string.escoge_foto));
                AlertDialog.Builder builder = new AlertDialog.Builder(fa);
                // Declared final so the button listeners below can dismiss it once they have
                // started their activity.
                final AlertDialog alertDialog = builder.create();
                alertDialog.setView(layout, 0, 0,0, 0);
                Button boton1, boton2, boton3;

                boton1 = (Button) layout.findViewById(R.id.boton1);
                boton2 = (Button) layout.findViewById(R.id.boton2);
                boton3 = (Button) layout.findViewById(R.id.boton3);
                boton3.setVisibility(View.VISIBLE);

                boton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pick returns to onActivityResult with REQUEST_PICTURE, where
                        // data.getData() becomes the crop source.
                        startActivityForResult(new ImageUtils(fa).imageFromGallery(), REQUEST_PICTURE);
                        alertDialog.dismiss();
                    }
                });

                boton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shot returns with REQUEST_CAMERA. The crop then reads
                        // croppedImageFile as its source and ignores the returned intent.
                        startActivityForResult(new ImageUtils(fa).imageFromCamera("photoProfile"), REQUEST_CAMERA);
                        alertDialog.dismiss();
                    }
                });

                // boton3 is hidden before the dialog is shown, so the dialog offers only gallery
                // and camera.
                boton3.setVisibility(View.GONE);

                boton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ProgressDialog pd = new ProgressDialog(fa, R.style.TransparentProgressDialog);
                        pd.show();
                        pd.setContentView(R.layout.custom_progressdialog);
                        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
                        tv1.setText(fa.getResources().getString(R.string.cargando));

                        alertDialog.dismiss();
                    }

                });

                // Showing a dialog on a finishing activity can throw a window-token error, so the
                // dialog is skipped in that case.
                if(!fa.isFinishing())
                    alertDialog.show();
            }
        });

        nombre = (TextView)cabecera.findViewById(R.id.nombre);
        puntos = (TextView)cabecera.findViewById(R.id.puntos);
        favoritos = (TextView)cabecera.findViewById(R.id.favoritos);
        logros = (TextView)cabecera.findViewById(R.id.logros);

        ll_favoritos = (LinearLayout)cabecera.findViewById(R.id.ll_favoritos);
        ll_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(fa, Favoritos.class));
            }
        });

        ll_logros = (LinearLayout)cabecera.findViewById(R.id.ll_logros);
        ll_logros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the badges screen with the stored userID under "id", or "no user" if none
                // is stored.
                startActivity(new Intent(fa, Badges.class).putExtra("id",settings.getString("userID", "no user")));
            }
        });

        // Returns the inherited layout rather than cabecera; the header reaches the screen only
        // through addHeaderView in onViewCreated.
        layout.setBackgroundColor(Color.WHITE);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is attached before cargarItems sets an adapter on lv.
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.addHeaderView(cabecera);
        cargarItems();

        // Banner loading and Google stats tracking for this screen
        String className = Perfil.class.getSimpleName();
        // Banners and tracking are keyed by the simple class name, "Perfil".
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    /**
     * Builds a centred wrapper holding ver_mas. The button starts hidden, so the caller must make
     * it visible. Its height is 40 dp converted with Utils.DpitoPixel, while setMargins takes raw
     * pixels (50, 30, 50, 20).
     */
    private RelativeLayout crearFooter() {
        RelativeLayout rl = new RelativeLayout(fa);

        rl.setGravity(Gravity.CENTER);
        rl.setBackgroundColor(getResources().getColor(R.color.white));

        ver_mas = new Button(fa);
        ver_mas.setText(fa.getResources().getString(R.string.ver_mas));
        ver_mas.setVisibility(View.GONE);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) Utils.DpitoPixel(40, fa));
        p.setMargins(50, 30, 50, 20);
        ver_mas.setLayoutParams(p);
        ver_mas.setTextColor(fa.getResources().getColor(R.color.White));
        ver_mas.setGravity(Gravity.CENTER_HORIZONTAL);
        ver_mas.setBackgroundDrawable(fa.getResources().getDrawable(R.drawable.boton_gris_login_redondo));

        ver_mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recent activity in profile mode, passing the user's own ID as visitor_id,
                // or "Unknown user" if none is stored.
                startActivity(new Intent(fa, ActividadReciente.class).putExtra("perfil",true).putExtra("visitor_id",settings.getString("userID", "Unknown user")));
            }
        });

        rl.addView(ver_mas);

        return rl;
    }



    /**
     * If result is false, the header and list are left as they were. A JSONException stops the
     * update at the failing step and leaves any fields already set. Either way pd is still
     * dismissed at the end.
     */
    private void cargarItems() {

        new API().getPerfil(getActivity(), "me", new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject json, boolean result, ProgressDialog pd) {

                if (result) {
                    try {
                        JSONObject user_info = json.getJSONObject("user_info");
                        JSONObject info = user_info.getJSONObject("info");

                        // getString throws JSONException when the key is absent, which ends the
                        // whole update here. "favorites" is checked with isNull, so when it is
                        // absent or null that counter just keeps its old text.
                        if (user_info.getString("badges") != null) {
                            logros.setText(user_info.getString("badges"));
                        }

                        if (user_info.getString("points") != null) {
                            puntos.setText(user_info.getString("points") + "pts");
                        }

                        if (user_info.isNull("favorites")) {} else {
                            favoritos.setText(user_info.getString("favorites"));
                        }

                        nombre.setText(user_info.getString("username"));

                        JSONArray user_activity = json.getJSONArray("user_activity");

                        //imagen de perfil
                        if (!(""+info.getString("image")).equals("")) {

                            ImageConfig imageConfig = new ImageConfig(info.getString("image"));
                            imageConfig.setPlaceHolder(R.drawable.tapface);
                            imageConfig.setHas_cache(true);
                            imageConfig.setTransform(new BlurTransformation(getActivity()));
                            imgGrande.set(imageConfig);

                            ImageConfig imageConfig1 = new ImageConfig(info.getString("image"));
                            imageConfig1.setHas_cache(true);
                            imageConfig1.setTransform(new CropCircleTransformation());
                            img.set(imageConfig1);

                        }
                        // A reload (UPDATE_LIST_FAV_ALARM) replaces the rows instead of adding to them.
                        arrayItems.clear();
                        for (int i = 0; i < user_activity.length(); i++) {
                            // Each activity object is turned back into a string and handed to
                            // ItemLink to parse.
                            ItemLink item = new ItemLink("" + user_activity.getJSONObject(i));
                            arrayItems.add(item);
                        }

                        items = arrayItems;

                        Utils.addCategoriesToItems(items, "Link", "activity");

                        if (items.size() > 0) {
                            // The "see more" footer is added once, when there are exactly four
                            // entries. crearFooter must run first, because it creates ver_mas.
                            if (items.size() == 4 && ver_mas == null) {
                                lv.addFooterView(crearFooter());
                                ver_mas.setVisibility(View.VISIBLE);
                            }

                            no_items.setVisibility(View.GONE);        
                        } else {
                            no_items.setVisibility(View.VISIBLE);

                        }
                        // A new adapter is built on every load, replacing the one set before.
                        adapter = new AdapterGeneral(fa, items);
                        lv.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether the request failed, parsing threw, or all went well.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Prepared on every result, even a cancelled one, creating an empty file and its folders
        // when missing, so the crop always has an output target.
        croppedImageFile = new File(Environment.getExternalStorageDirectory()+ImageUtils.FOLDER, "photoProfile.jpg");
        try {
            if (!croppedImageFile.exists()) {
                // Create missing parent directories
                croppedImageFile.getParentFile().mkdirs();
                croppedImageFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gallery: the picked URI is the source and croppedImageFile is the 300 by 300 output at
        // full quality.
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, croppedImage);
            cropImage.setSourceImage(data.getData());
            cropImage.setOutputQuality(100);
            startActivityForResult(cropImage.getIntent(fa), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, croppedImage);
            cropImage.setSourceImage(croppedImage);
            cropImage.setScaleUpIfNeeded(true);
            cropImage.setOutputQuality(100);
            startActivityForResult(cropImage.getIntent(fa), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == Activity.RESULT_OK) {

            // Decodes the crop output written to croppedImageFile and sends that bitmap to
            // uploadPhotoProfile.
            Bitmap bm=BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());

            new API().uploadPhotoProfile(fa, bm, new CallbackGenericJson() {
                @Override
                public void genericJson(JSONObject json, boolean result, ProgressDialog pd) {
                    // If the upload failed or the response has no "url", the user is told and the
                    // pictures shown stay as they were.
                    String url = "";
                    try {
                        // Read before result is checked. If json has no "url" or is null, the
                        // exception is caught, url stays empty and the stored preferences are left
                        // unchanged.
                        url = json.getString("url");
                        SharedPreferences.Editor editor = fa.getSharedPreferences("preferences", 0).edit();
                        editor.putBoolean("image", true);
                        editor.putString("urlimg", url);
                        editor.apply();
                        editor.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Dismissed before the outcome check, so it closes on both success and error.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    if (!result || url.equals("")) {
                        Toast.makeText(fa, fa.getResources().getString(R.string.producido_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ImageConfig imageConfig = new ImageConfig(url);
                    imageConfig.setPlaceHolder(R.drawable.tapface);
                    imageConfig.setHas_cache(true);
                    imageConfig.setTransform(new BlurTransformation(getActivity()));
                    imgGrande.set(imageConfig);

                    ImageConfig imageConfig1 = new ImageConfig(url);
                    imageConfig1.setPlaceHolder(R.drawable.tapface);
                    imageConfig1.setHas_cache(true);
                    imageConfig1.setTransform(new CropCircleTransformation());
                    img.set(imageConfig1);
                    // The menu avatar shares the round config, so it changes together with the
                    // profile picture.
                    Principal.img_menu.set(imageConfig1);
                }
            });
        }
    }


}
