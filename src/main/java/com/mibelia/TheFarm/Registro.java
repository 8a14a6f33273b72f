/*
 * Registration screen that collects e-mail, password, birth date, gender, name and an optional
 * profile photo, checks them, and sends them to the register API. Tapping the image opens a
 * gallery/camera chooser; onActivityResult then starts a 300x300 crop into photoRegister.jpg and
 * shows the decoded bitmap. The enter button runs comprobarEdits, which sets validado, and
 * registro runs only when it is true. On success the token and user ids go into the "preferences"
 * store, the photo is uploaded if one was cropped, and Principal is opened with the back stack
 * cleared.
 */
package com.mibelia.TheFarm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Crop.CropImageIntentBuilder;
import com.mibelia.TheFarm.Customs.LoginDataPickerActivity;
import com.mibelia.TheFarm.Customs.LoginGeneroAlertDialogFragment;
import com.mibelia.TheFarm.Utilities.ImageUtils;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Api.ApiClient;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Registro extends FragmentActivity {

    private ImageMibelia image;
    private Bitmap bitmap;
    private EditText mail;
    private EditText pass;
    private EditText fecha;
    private EditText genero;
    EditText nombre;
    private SharedPreferences.Editor editor;
    private File croppedImageFile;
    /**
     * When true (from the "salir" extra), back press only finishes; otherwise it also reopens
     * Login.
     */
    private boolean salir;
    private ArrayList<EditText> edits;
    /**
     * Outcome of the last comprobarEdits run; the enter button reads it right after the call.
     */
    boolean validado;
    /**
     * Request codes tell results apart in onActivityResult; the crop code is only launched from
     * inside onActivityResult itself.
     */
    static int REQUEST_PICTURE = 1;
    private static int REQUEST_CROP_PICTURE = 2;
    static int REQUEST_CAMERA = 3;
    static int REQUEST_DATA_PICKER = 4;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            salir = extras.getBoolean("salir");

        // Mode 0 is private mode; this editor is reused by the register callback to store the
        // session.
        SharedPreferences settings = getSharedPreferences("preferences", 0);
        editor = settings.edit();

        image = (ImageMibelia) findViewById(R.id.img);
        mail = (EditText) findViewById(R.id.eMail);
        pass = (EditText) findViewById(R.id.ePass);
        fecha = (EditText) findViewById(R.id.eData);
        genero = (EditText) findViewById(R.id.eGenero);
        nombre = (EditText) findViewById(R.id.nombre);
        Button boton_entrar = (Button) findViewById(R.id.boton_entrar);

        boton_entrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comprobarEdits();
                if (validado)
                    registro();
            }
        });

        // List order decides which blank field gets focus first when validation stops.
        edits = new ArrayList<EditText>();
        edits.add(mail);
        edits.add(pass);
        edits.add(fecha);
        edits.add(genero);
        edits.add(nombre);

        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard through nombre's window token before the chooser dialog
                // covers the form.
                imm.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
                final LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.custom_alertdialog_obtenfoto_registro,
                        (ViewGroup) findViewById(R.id.layout_root));
                final AlertDialog.Builder builder = new AlertDialog.Builder(Registro.this);
                final AlertDialog alertDialog = builder.create();
                // Transparent window background so only the custom layout shows.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.setView(layout, 0, 0, 0, 0);
                Button boton1 = (Button) layout.findViewById(R.id.boton1);
                Button boton2 = (Button) layout.findViewById(R.id.boton2);
                boton2.setText(getResources().getString(R.string.camara_ori));
                boton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivityForResult(
                                new ImageUtils(Registro.this).imageFromGallery(),
                                REQUEST_PICTURE);
                        alertDialog.dismiss();
                    }
                });
                boton2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivityForResult(
                                new ImageUtils(Registro.this).imageFromCamera("photoRegister"),
                                REQUEST_CAMERA);
                        alertDialog.dismiss();

                    }
                });
                // Mostramos el diálogo.
                if (!isFinishing())
                    alertDialog.show();
            }
        });

        fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Registro.this, LoginDataPickerActivity.class), REQUEST_DATA_PICKER);
            }
        });

        // Load the banners for this screen, then send the screen stats
        String className = Registro.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The target file is created on every result, whatever the request code, so the crop step
        // always has an existing output file.
        croppedImageFile = new File(Environment.getExternalStorageDirectory() + ImageUtils.FOLDER,
                "photoRegister.jpg");
        try {
            if (!croppedImageFile.exists()) {
                croppedImageFile.getParentFile().mkdirs();
                croppedImageFile.createNewFile();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Gallery result: the picked Uri is the source and the crop writes to photoRegister.jpg.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, croppedImage);
            cropImage.setSourceImage(data.getData());
            cropImage.setOutputQuality(100);
            startActivityForResult(cropImage.getIntent(this), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, croppedImage);
            cropImage.setSourceImage(croppedImage);
            cropImage.setScaleUpIfNeeded(true);
            cropImage.setOutputQuality(100);
            startActivityForResult(cropImage.getIntent(this), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == RESULT_OK) {
            bitmap = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
            image.setImageBitmap(bitmap);
        } else if (requestCode == REQUEST_DATA_PICKER && resultCode == RESULT_OK) {
            String res = data.getStringExtra("resultado");
            fecha.setText(res);
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs first, so the Login screen started next replaces this one instead of
        // stacking on it.
        finish();
        if (!salir)
            startActivity(new Intent(this, Login.class).putExtra("restaurar", true));
    }

    /**
     * Each non-blank field sets validado to true; the first blank one gets focus, sets it false,
     * shows one toast and stops the loop.
     */
    final void comprobarEdits() {
        for (int i = 0; i < edits.size(); i++) {
            if (Utils.isNullOrBlank(edits.get(i).getText().toString().trim())) {
                edits.get(i).requestFocus();
                validado = false;
                Toast.makeText(this, getResources().getString(R.string.rellena_campos), Toast.LENGTH_SHORT).show();
                break;
            } else {
                validado = true;
            }
        }
        if (validado) {
            // Takes the third slash-separated part as the year and rejects it when it is greater
            // than the current year minus 14. Example: in 2024, "1/1/2010" passes and "1/1/2011"
            // fails; day and month are not looked at.
            if (Integer.parseInt(fecha.getText().toString().split("/")[2]) > Calendar.getInstance().get(Calendar.YEAR) - 14) {
                validado = false;
                Toast.makeText(this, getResources().getString(R.string.fecha_no_valida), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The e-mail check runs only when the date passed, so a bad date hides any e-mail
                // error.
                validado = android.util.Patterns.EMAIL_ADDRESS.matcher(mail.getText().toString()).matches();
                if (!validado)
                    Toast.makeText(this, getResources().getString(R.string.mail_incorrecto), Toast.LENGTH_SHORT)
                            .show();
            }
            // Runs whenever the fields were filled, even after a date or e-mail failure, so two
            // toasts can appear. Length counts untrimmed characters, so spaces count.
            if (pass.getText().length() < 8) {
                validado = false;
                Toast.makeText(this, getResources().getString(R.string.pass_incorrecto), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    public void showDatePickerDialog(View v) {
        final Calendar cal = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                // Month from the picker is zero-based, hence month + 1: 5 March 2000 becomes
                // "5/3/2000", with no zero padding.
                fecha.setText(day + "/" + (month + 1) + "/" + year);

            }
        };
    }

    public void showDialog(View v) {
        DialogFragment newFragment = LoginGeneroAlertDialogFragment
                .newInstance(getResources().getString(R.string.genero));
        // Shows the gender choice dialog under the tag "dialog".
        newFragment.show(getSupportFragmentManager(), "dialog");

    }

    final void registro() {
        // Reorders d/m/y into y-m-d without padding: "5/3/2000" becomes "2000-3-5". This needs at
        // least three parts, which comprobarEdits has already relied on.
        String[] separated = fecha.getText().toString().split("/");
        String fechaOk = separated[2] + "-" + separated[1] + "-" + separated[0];
        int gender;
        // Only the exact text "Hombre" maps to 0; any other text, including other spellings, maps
        // to 1.
        if (genero.getText().toString().equals("Hombre"))
            gender = 0;
        else
            gender = 1;

        // Name and e-mail are trimmed, the password is sent as typed, and the device language code
        // goes with them.
        new API().register(this, nombre.getText().toString().trim(), pass.getText().toString(), mail.getText().toString()
                .trim(), fechaOk, Locale.getDefault().getLanguage(), gender, new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject jsonObject, boolean respuesta, final ProgressDialog progressDialog) {
                // The progress dialog is dismissed first on every outcome, success or failure.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (respuesta) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard using whichever view has focus before leaving the
                    // screen.
                    imm.hideSoftInputFromWindow(
                            getWindow().getCurrentFocus().getWindowToken(), 0);
                    try {
                        // The token is saved and also set as the client header so the photo upload
                        // below is sent with it.
                        editor.putString("token", jsonObject.getString("access_token"));
                        ApiClient.changeHeader(Registro.this, jsonObject.getString("access_token")); // Actualizamos
                        // el
                        // token
                        // del
                        // usuario


                        JSONObject jsonUser = jsonObject.getJSONObject("user");
                        editor.putString("userID", jsonUser.getString("userId"));
                        editor.putString("autoID", jsonUser.getString("autoId"));
                        editor.putString("userName", jsonUser.getString("username"));
                        editor.putBoolean("image", true);
                        editor.putBoolean("login", true);
                        // apply is reached only if every key above parsed; a missing key jumps to
                        // the catch and these values are not written.
                        editor.apply();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With a cropped photo, moving to Principal waits for the upload callback;
                    // without one it happens at once.
                    if (bitmap != null) {
                        new API().uploadPhotoProfile(Registro.this, bitmap, new CallbackGenericJson() {
                            @Override
                            public void genericJson(JSONObject jsonObject, boolean respuesta,
                                                    final ProgressDialog progressDialog) {

                                String urlimagen = null;

                                // The upload callback ignores respuesta: urlimg is stored only
                                // when "url" is present, but navigation happens in every case.
                                try {
                                    urlimagen = jsonObject.getString("url");
                                    SharedPreferences sharedPreference = getSharedPreferences("preferences", 0);
                                    // A fresh editor from the same "preferences" store, separate
                                    // from the activity's field.
                                    SharedPreferences.Editor editor = sharedPreference.edit();
                                    editor.putBoolean("image", true);
                                    editor.putString("urlimg", urlimagen);
                                    editor.apply();


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                Toast.makeText(getApplicationContext(), R.string.registroOk, Toast.LENGTH_LONG)
                                        .show();
                                // CLEAR_TOP plus finish drops this screen so back does not return
                                // to registration.
                                startActivity(
                                        new Intent(Registro.this, Principal.class)
                                                .setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP)));
                                finish();
                                return;

                            }
                        });

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.registroOk, Toast.LENGTH_LONG)
                                .show();
                        startActivity(
                                new Intent(Registro.this, Principal.class)
                                        .setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP)));
                        finish();
                    }


                } else {
                    try {
                        // Failure shows the server's "detail" text, or a generic error string when
                        // that key is absent.
                        Toast.makeText(Registro.this, jsonObject.getString("detail"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(Registro.this, getResources().getString(R.string.error), Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        });
    }

}
