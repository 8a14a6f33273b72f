package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.mibelia.TheFarm.Principal;
import com.mibelia.TheFarm.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Api.ApiClient;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;

import org.json.JSONObject;

/**
 * Logs in (or signs up) with the Facebook account read by LoginFragment.
 */
public class FacebookAPI {

    /**
     * fbMe is the Graph /me object (id, name, email, gender, birthday as MM/dd/yyyy) plus "img",
     * the profile picture, kept while the account has no photo of its own. The Facebook id is the
     * password of the account. The answer is the same as a login: the session is stored as
     * IniciarSesion does and Principal opens.
     */
    public static void registraFace(final Activity activity, final JSONObject fbMe) {
        String birth = "";
        try {
            birth = new SimpleDateFormat("y-M-d", Locale.US).format(
                    new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(fbMe.optString("birthday")));
        } catch (Exception e) {
            // No birthday shared, or only part of it
        }
        String fbId = fbMe.optString("id");
        int gender = "male".equals(fbMe.optString("gender")) ? 0 : 1;

        new API().facebookConnect(activity, fbMe.optString("name"), fbId, fbMe.optString("email"), birth, fbId,
                Locale.getDefault().getLanguage(), gender, new CallbackGenericJson() {
                    @Override
                    public void genericJson(JSONObject response, boolean ok, ProgressDialog pd) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        if (ok) {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("preferences",
                                    Context.MODE_PRIVATE).edit();
                            try {
                                String token = response.getString("access_token");
                                editor.putString("token", token);
                                JSONObject user = response.getJSONObject("user");
                                editor.putString("userID", user.getString("userId"));
                                editor.putString("autoID", user.getString("autoId"));
                                editor.putString("userName", user.getString("username"));
                                editor.putBoolean("image", true);
                                if (!user.isNull("image") && user.getString("image").length() > 0) {
                                    editor.putString("urlimg", user.getString("image"));
                                } else if (fbMe.has("img")) {
                                    editor.putString("urlimg", fbMe.getString("img"));
                                }
                                editor.putBoolean("login", true);
                                editor.apply();
                                ApiClient.changeHeader(activity, token);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(activity, activity.getString(R.string.sesionIniciada), Toast.LENGTH_SHORT).show();
                            activity.startActivity(new Intent(activity, Principal.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            activity.finish();
                        } else {
                            String detail = response == null ? null : response.optString("detail", null);
                            Toast.makeText(activity, detail != null ? detail : activity.getString(R.string.error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
