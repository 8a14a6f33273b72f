/*
 * Runs a sign-in screen with two modes, switched by tapping a text view. In login mode the button
 * checks that email and password are not blank and then calls login. In recover mode it validates
 * the email against a pattern and asks the API client to reset the password. The visible flag
 * holds the current mode; both click listeners read it, and the reset success callback sets it
 * back. After login the callback writes the token and user fields to the "preferences"
 * SharedPreferences through the shared editor, then opens Principal and closes this screen.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Api.ApiClient;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import android.util.Patterns;

public class IniciarSesion extends FragmentActivity {

    Button boton;
    EditText password, correo, emailRecordar;
    /**
     * True while the password-recovery panel is shown; it decides which action the main button
     * performs.
     */
    boolean visible;
    LinearLayout ll_recordar;
    /**
     * Read from the salir intent extra; when true, leaving with back does not reopen Login.
     */
    private boolean salir;
    /**
     * Progress dialog for the reset request only; a new one is created for each request and
     * dismissed by both callbacks.
     */
    ProgressDialog pd;
    /**
     * Editor for the "preferences" file, created in onCreate and used by login's callback to store
     * session data.
     */
    private SharedPreferences.Editor editor;

    @Override
    public void onBackPressed() {
        // The activity is finished first in both cases; when salir is false a new Login activity
        // is started with restaurar set to true, otherwise nothing more happens.
        finish();
        if (salir) {
        } else {
            startActivity(new Intent(this, Login.class).putExtra("restaurar", true));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iniciarsesion);

        Bundle bundle = getIntent().getExtras();
        // Without extras salir keeps its default false, so back goes to Login.
        if (bundle != null) salir = bundle.getBoolean("salir");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        SharedPreferences prefs = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
        final TextView txt = (TextView) findViewById(R.id.txt);
        ll_recordar = (LinearLayout) findViewById(R.id.ll_recordar);
        boton = (Button) findViewById(R.id.boton);
        password = (EditText) findViewById(R.id.ePass);
        correo = (EditText) findViewById(R.id.eMail);
        emailRecordar = (EditText) findViewById(R.id.eMailRecordar);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode: the button label switches between entrar and recordar,
                // and the recovery panel is shown or hidden to match.
                if (visible) {
                    boton.setText(getResources().getString(R.string.entrar));
                    ll_recordar.setVisibility(LinearLayout.GONE);
                    visible = false;
                } else {
                    boton.setText(getResources().getString(R.string.recordar));
                    ll_recordar.setVisibility(LinearLayout.VISIBLE);
                    visible = true;
                }
            }
        });
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visible) {
                    // In recover mode an empty field shows debes_poner_algo and a value not
                    // matching Patterns.EMAIL_ADDRESS shows mail_incorrecto. Only a matching
                    // address sends the request.
                    if (!emailRecordar.getText().toString().equals("")) {
                        boolean validado = Patterns.EMAIL_ADDRESS.matcher(emailRecordar.getText().toString()).matches();
                        if (!validado) {
                            Toast.makeText(IniciarSesion.this, getResources().getString(R.string.mail_incorrecto), Toast.LENGTH_SHORT).show();
                        } else {
                            pd = new ProgressDialog(IniciarSesion.this, R.style.CustomProgrssDialog);
                            pd.show();
                            // setContentView is called after show so the custom layout replaces
                            // the dialog's content; txt_progres is then looked up inside that
                            // layout.
                            pd.setContentView(R.layout.custom_progressdialog);
                            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
                            tv1.setText(getResources().getString(R.string.cargando));
                            ApiClient.getClient(IniciarSesion.this).resetPassword(emailRecordar.getText().toString(), new Callback<Response>() {
                                @Override
                                public void success(Response result, Response response) {
                                    // After a successful request the field is cleared and the
                                    // screen, with the button's label, returns to login mode.
                                    emailRecordar.setText("");
                                    boton.setText(getResources().getString(R.string.entrar));
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enviada_contraseña), Toast.LENGTH_SHORT).show();
                                    ll_recordar.setVisibility(LinearLayout.GONE);
                                    visible = false;
                                    pd.dismiss();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    pd.dismiss();
                                    try {
                                        // Tries to read the error body as JSON and show its detail
                                        // field. Any exception here, such as a null response, a
                                        // body that is not JSON or a missing detail, falls back to
                                        // the generic network error message.
                                        JSONObject loRespuesta = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));
                                        Toast.makeText(getApplicationContext(), loRespuesta.getString("detail"), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_redes_finales), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.debes_poner_algo), Toast.LENGTH_SHORT).show();
                } else {
                    // Login mode checks email before password, so only the first blank field is
                    // reported; blankness is decided by Utils.isNullOrBlank.
                    if (Utils.isNullOrBlank(correo.getText().toString())) {
                        Toast.makeText(IniciarSesion.this, getResources().getString(R.string.noMail), Toast.LENGTH_SHORT).show();
                    } else if (Utils.isNullOrBlank(password.getText().toString())) {
                        Toast.makeText(IniciarSesion.this, getResources().getString(R.string.noPassword), Toast.LENGTH_SHORT).show();
                    } else {
                        login();
                    }
                }

            }
        });
    }

    /**
     * Sends the typed email and password through API.login. The callback receives the parsed JSON,
     * an error flag and the progress dialog the API may have shown, which is dismissed when not
     * null.
     */
    final void login() {
        final API api = new API();
        // Each space in the password is replaced with %20 before sending, e.g. "a b" goes out as
        // "a%20b".
        api.login(IniciarSesion.this, correo.getText().toString(), password.getText().toString().replace(" ", "%20"), new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject response, boolean error, ProgressDialog pd) {
                if (pd != null) {
                    pd.dismiss();
                }
                // The branch for a true error flag stores the session and opens Principal; the
                // other branch shows the response's detail text.
                if (error) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the window token of the currently focused
                    // view.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    try {
                        // Stores access_token plus the user's userId, autoId and username. image
                        // is always set true, urlimg only when the user's image is not JSON null,
                        // and login true. If a key is missing, the remaining puts and apply are
                        // skipped, but the toast and navigation below still run.
                        editor.putString("token", response.getString("access_token"));
                        JSONObject object = response.getJSONObject("user");
                        editor.putString("userID", object.getString("userId"));
                        editor.putString("autoID", object.getString("autoId"));
                        editor.putString("userName", object.getString("username"));
                        editor.putBoolean("image", true);
                        if (!object.isNull("image")) {
                            editor.putString("urlimg", object.getString("image"));
                        }
                        editor.putBoolean("login", true);
                        editor.apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sesionIniciada), Toast.LENGTH_SHORT).show();
                    // Principal is opened with FLAG_ACTIVITY_CLEAR_TOP and this screen is
                    // finished, so back does not return to it.
                    startActivity(new Intent(IniciarSesion.this, Principal.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    try {
                        // If the response has no detail string, the generic error text is shown
                        // instead.
                        Toast.makeText(IniciarSesion.this, response.getString("detail"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(IniciarSesion.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

                    }
                }
            }
        });
    }
}
