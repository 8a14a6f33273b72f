/*
 * Retrofit callback for the single-badge request of BadgesDetails. It closes the loading dialog on
 * either outcome, then either builds an ItemBadge from the response JSON and calls filBadget, or
 * shows an error toast.
 */
package com.mibelia.TheFarm;

import android.widget.Toast;

import mibelia.com.clonesdk.Api.API;

import mibelia.com.clonesdk.Models.ItemBadge;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class BadgesDetailsCallback implements Callback<Response> {
    final BadgesDetails details;

    BadgesDetailsCallback(BadgesDetails details) {
        this.details = details;
    }

    @Override
    public void success(Response result, Response response) {
        if (details.pd != null && details.pd.isShowing()) {
            details.pd.dismiss();
        }

        try {
            JSONObject json = API.generateJsonToResponse(result);
            // The badge is built reflectively through its String constructor from the JSON text;
            // any exception in parsing or construction is only printed, leaving the screen
            // unfilled.
            Class<?> c = Class.forName("mibelia.com.clonesdk.Models.ItemBadge");
            Constructor<?> badgeConstructor = c.getDeclaredConstructor(String.class);
            final ItemBadge itemBadge = (ItemBadge) badgeConstructor.newInstance(json.toString());
            details.filBadget(itemBadge);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void failure(RetrofitError error) {
        if (details.pd != null && details.pd.isShowing()) {
            details.pd.dismiss();
        }
        Toast.makeText(details, details.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

    }
}
