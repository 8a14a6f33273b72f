/*
 * Runs a photo challenge screen. It reads its settings from the current item's extra-data JSON,
 * loads an optional background image, and then shows an instructions dialog whose OK button starts
 * the entry animations. In "subir" mode the user picks a photo from the gallery or the camera.
 * Either path goes through a 300x300 crop into one fixed file on external storage, and the cropped
 * bitmap is shown and can be uploaded. A successful upload marks the item SUPERADO and calls
 * endReto, and a FINISH state closes the screen with RESULT_OK. The class also serves as an async
 * image callback that scales incoming bitmaps and shows them.
 */
package com.mibelia.TheFarm.Retos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Crop.CropImageIntentBuilder;
import com.mibelia.TheFarm.Interfaces.AsyncImageInterface;
import com.mibelia.TheFarm.Interfaces.RetoGenericoInterface;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.RetoGenerico;
import com.mibelia.TheFarm.Utilities.ImageUtils;
import com.mibelia.imagesdk.toolbox.PicassoSingleton;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageMibelia;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.Locale;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.ItemGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings for calls such as Display.getWidth and
 * AlertDialog.setButton/setButton2 used below.
 */
@SuppressWarnings("deprecation")
public class Retofoto extends RetoGenerico implements AsyncImageInterface {

    /**
     * The three request codes separate the results handled in onActivityResult: gallery pick,
     * crop, and camera capture.
     */
    static int REQUEST_PICTURE = 1;
    private static int REQUEST_CROP_PICTURE = 2;
    static int REQUEST_CAMERA = 3;
    /**
     * Set true only when a crop result arrives. The upload click checks it before casting the
     * preview drawable to BitmapDrawable.
     */
    boolean upload;
    ImageMibelia image;
    /**
     * Both come from the "data" JSON. fondo becomes "" when the key is null, so the later
     * equals("") test can choose between loading a background and showing the dialog at once.
     */
    private String tipo, fondo;
    ImageMibelia rootView;
    private LinearLayout accionfoto, ll_obten;
    private RelativeLayout rl_img;
    /**
     * Kept in a field so the Picasso listener stays reachable while the background load runs;
     * onDestroy clears it.
     */
    private Target target;
    private ImageMibelia img_cam;
    private JSONObject json;
    private String quehacer;
    /**
     * Display width in pixels, taken once in onCreate and used to size bitmaps in
     * getBitmapSuccess.
     */
    private int width;
    /**
     * Instructions dialog. It is shown after the background load succeeds or fails, or at once
     * when fondo is empty.
     */
    AlertDialog custom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reto_foto);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        image = (ImageMibelia) findViewById(R.id.imageUploadReto);
        LinearLayout this_foto = (LinearLayout) findViewById(R.id.obtenerImagen);
        accionfoto = (LinearLayout) findViewById(R.id.sendPhotoFotoButton);
        ll_obten = (LinearLayout) findViewById(R.id.ll_obten_imagen);
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        rootView = (ImageMibelia) findViewById(R.id.img_RootView);
        img_cam = (ImageMibelia) findViewById(R.id.img_cam);

        Collator instance = Collator.getInstance(Locale.getDefault());
        instance.setStrength(Collator.PRIMARY);

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();

        // The upload button starts disabled. It is enabled here in "subir" mode, or later by
        // getBitmapSuccess.
        accionfoto.setEnabled(false);
        try {
            // Keys are read in the order foto_type, fondo, quehacer. A JSONException stops at the
            // first failing key, and the fields after it keep their earlier values.
            json = new JSONObject(item.getExtra_data()).getJSONObject("data");
            tipo = json.getString("foto_type");
            if (!json.isNull("fondo")) fondo = json.getString("fondo");
            else fondo = "";

            quehacer = json.getString("quehacer");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is built only while the activity is not finishing. Later custom.show() calls
        // make the same check.
        if (!isFinishing()) {

            AlertDialog.Builder builderIni = new AlertDialog.Builder(this);
            builderIni.setMessage(quehacer)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Posts anim() to the UI thread queue, so the fade starts after the
                            // click on the dismissed dialog has been handled.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    anim();
                                }
                            });
                        }
                    });

            custom = builderIni.create();
        }


        // The gallery/camera picker is wired only for foto_type "subir". For other types the
        // obtenerImagen view gets no click listener here.
        if (tipo.equals("subir")) {
            accionfoto.setEnabled(true);
            this_foto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(
                            Retofoto.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.obtener_foto));

                    // The first button opens the gallery intent from ImageUtils. The second
                    // button, with its label fixed in the code, opens the camera.
                    alertDialog.setButton(getResources().getString(R.string.galeria), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            startActivityForResult(new ImageUtils(Retofoto.this).imageFromGallery(), REQUEST_PICTURE);
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setButton2("C\u00e1mara", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra("aspectX", 6);
                            intent.putExtra("aspectY", 6);

                            intent.putExtra("return-data", false);
                            // The camera writes to the same reto.jpg that the crop step later
                            // overwrites, so each capture replaces the previous one.
                            File f = new File(Environment.getExternalStorageDirectory(), "/TheFarm/image/reto.jpg");
                            // The camera writes into the folder but cannot make it.
                            f.getParentFile().mkdirs();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(f));
                            if (f != null) {
                                startActivityForResult(intent,
                                        REQUEST_CAMERA);
                            } else {
                                Toast.makeText(
                                        Retofoto.this,
                                        getResources().getString(R.string.no_sd),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            alertDialog.dismiss();
                        }
                    });

                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            });
        }

        // Upload handler. It sends the bitmap currently shown in the preview view, not the file on
        // disk.
        accionfoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upload) {
                    Bitmap image = ((BitmapDrawable) Retofoto.this.image.getDrawable()).getBitmap();

                    // The callback receives the progress dialog opened for the upload, and it is
                    // dismissed before the result is handled.
                    new API().uploadPhotoReto(Retofoto.this, image, RetoGenerico.item.getId(), new CallbackGenericJson() {
                        @Override
                        public void genericJson(JSONObject json, boolean success, ProgressDialog pd) {

                            if (pd != null && pd.isShowing()) pd.dismiss();

                            if (success) {
                                // The item state is set to SUPERADO before endReto runs, so
                                // endReto sees the challenge as passed.
                                RetoGenerico.item.setEstado(ItemGame.estadoPrueba.SUPERADO);
                                try {
                                    endReto(new RetoGenericoInterface() {
                                        @Override
                                        public void endRetoWithState(EndRetoResultState estado, Object result) {
                                            // Only FINISH closes the screen with RESULT_OK. Any
                                            // other state leaves the activity open; an ERROR
                                            // also shows its message.
                                            if (estado == EndRetoResultState.FINISH) {
                                                setResult(Activity.RESULT_OK, new Intent());
                                                finish();
                                            } else if (estado == EndRetoResultState.ERROR) {
                                                Toast.makeText(Retofoto.this, (String) result, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } else {
                                // On failure upload stays true, so the user can press the button
                                // again and resend the same preview.
                                Toast.makeText(Retofoto.this, getResources().getString(R.string.producido_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });


                } else {
                    if (!isFinishing())
                        Toast.makeText(Retofoto.this, getResources().getString(R.string.no_seleccionada_iamgen), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both outcomes show the instructions dialog, so a failed background load does not block
        // the flow. Only a successful load puts the bitmap into rootView.
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                rootView.setImageBitmap(bitmap);
                if (!isFinishing())
                    custom.show();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (!isFinishing())
                    custom.show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // An empty fondo skips the network load, and the dialog appears right away.
        if (!fondo.equals(""))
            PicassoSingleton.with(this).load(fondo).placeholder(R.drawable.transparencia).error(R.drawable.transparencia).into(target);
        else {

            if (!isFinishing())
                custom.show();
        }

        // Banners first, then the analytics screen track
        String className = Retofoto.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    public void onDestroy() {
        // Clears bitmaps and view drawables before super.onDestroy, so the views do not keep the
        // large images alive; System.gc then asks for a collection.
        image.setImageBitmap(null);
        rootView.setImageBitmap(null);
        target = null;
        Utils.nullViewDrawablesRecursive(findViewById(R.id.RootView));
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The toolbar home button acts like the back button.
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * First step of the entry sequence after the dialog's OK. It fades rl_img, then on animation
     * end calls animBot to slide in the obtain-image panel.
     */
    final void anim() {
        final Animation anim_btnes = AnimationUtils.loadAnimation(this, R.anim.fade_quiz);
        anim_btnes.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // rl_img is made visible so the animation can start, hidden when it begins, and
                // made visible again at its end.
                rl_img.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl_img.setVisibility(View.VISIBLE);
                animBot();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rl_img.setVisibility(View.VISIBLE);
        rl_img.startAnimation(anim_btnes);
    }

    /**
     * Slides the obtain-image panel up from the bottom. The panel is invisible at animation start
     * and visible at the end, which is the state it keeps.
     */
    private void animBot() {
        Animation anim_btnes = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        anim_btnes.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ll_obten.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_obten.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_obten.setVisibility(View.VISIBLE);
        ll_obten.startAnimation(anim_btnes);
    }

    /**
     * Same slide-in for the upload button. It runs after a crop result or after getBitmapSuccess,
     * so the button appears only once an image is present.
     */
    private void animBotSubir() {
        Animation anim_btnes = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        anim_btnes.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                accionfoto.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                accionfoto.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        accionfoto.setVisibility(View.VISIBLE);
        accionfoto.startAnimation(anim_btnes);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Results form one pipeline: a gallery or camera result starts the crop, and the crop result
     * shows the image and arms the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, cancelled ones too. It makes sure the folder and reto.jpg exist
        // so the crop activity has an output file to write.
        File croppedImageFile = new File(Environment.getExternalStorageDirectory(), "/TheFarm/image/reto.jpg");

        try {
            if (!croppedImageFile.exists()) {
                croppedImageFile.getParentFile().mkdirs();
                croppedImageFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            // Crops to 300x300 into reto.jpg, using the URI of the picked gallery image as the
            // source.
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, croppedImage);
            cropImage.setSourceImage(data.getData());
            cropImage.setOutputQuality(100);
            startActivityForResult(cropImage.getIntent(Retofoto.this), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Looks in the image folder for reto.jpg. If the camera left no such file, the URI
            // stays pointed at the folder itself.
            File f = new File(Environment.getExternalStorageDirectory(), "/TheFarm/image/");
            Uri croppedImage = Uri.fromFile(f);
            for (File temp : f.listFiles()) {
                if (temp.getName().equals("reto.jpg")) {
                    f = temp;
                    croppedImage = Uri.fromFile(f);
                    break;
                }
            }
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, croppedImage);
            cropImage.setSourceImage(croppedImage);
            // Camera images may be smaller than the 300x300 crop, so scale-up is allowed here but
            // not in the gallery branch.
            cropImage.setScaleUpIfNeeded(true);
            cropImage.setOutputQuality(100);
            startActivityForResult(cropImage.getIntent(Retofoto.this), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == RESULT_OK) {
            // The crop succeeded: arm the upload, hide the camera placeholder, animate the button
            // in, and decode the cropped file into the preview.
            upload = true;
            img_cam.setVisibility(View.GONE);
            animBotSubir();
            Bitmap bitmap = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
            image.setImageBitmap(bitmap);
        } else {
            // Any other code/result pair, such as a cancelled pick, only logs and leaves the
            // screen unchanged.
            Log.d("retofoto", "ninguna opcion");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Async image callback. It fades in the preview, hides the camera icon, and shows the upload
     * button.
     */
    @Override
    public void getBitmapSuccess(Bitmap bitmap) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.in);
        image.startAnimation(animation);
        img_cam.setVisibility(View.GONE);
        animBotSubir();
        // Scales to the display width and to a height 20dp smaller. For example, with a width of
        // 1080 px and DpitoPixel(20) returning 60, the result is 1080x1020.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (width - Utils.DpitoPixel(20, this)), true);
        image.setImageBitmap(bitmap);

        // Enables the upload button but does not set upload, so the click handler still checks
        // that flag.
        accionfoto.setEnabled(true);
    }

    @Override
    public void getBitmapError(String error) {
        if (!isFinishing())
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Payload that endReto uses for this challenge type: an object with interactionData "1", or
     * null if building it throws.
     */
    @Override
    public JSONObject endRetoValues() {
        JSONObject request = null;
        try {
            request = new JSONObject();
            request.put("interactionData", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }
}
