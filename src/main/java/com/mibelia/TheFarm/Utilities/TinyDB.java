package com.mibelia.TheFarm.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists of strings kept in the default shared preferences.
 */
public class TinyDB {

    // Joins the elements; a sequence no typed text contains
    private static final String SEPARATOR = "\u201a\u2017\u201a";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored list, empty when the key was never written.
     */
    public ArrayList<String> getList(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), SEPARATOR)));
    }

    public void putList(String key, ArrayList<String> list) {
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, list)).apply();
    }
}
