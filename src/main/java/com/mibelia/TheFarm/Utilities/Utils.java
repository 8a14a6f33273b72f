package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemMultimedia;

/**
 * Static helpers shared by the screens of the app.
 */
public class Utils {

    /** Folder name of the app on external storage. */
    public static final String NameApp = "TheFarm";

    /** IMA ad tag requested before a video plays. */
    public static final String urlBanner = "https://ads.example/gampad/ads?sz=640x480&iu=/thefarm/preroll"
            + "&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&correlator=";

    /**
     * True when NO screen of the app is in front (the app is in the background). The app is in
     * front when its own process has foreground importance.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid() || context.getPackageName().equals(process.processName)) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No list (or the own process is not in it): ask for the own process state directly
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(own);
        return own.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static float DpitoPixel(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Drops the drawables of the view and of all its children so their bitmaps can be freed.
     */
    public static void nullViewDrawablesRecursive(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                nullViewDrawablesRecursive(group.getChildAt(i));
            }
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
                image.setImageDrawable(null);
            }
        }
    }

    /**
     * Sets the template of every item and gives a type to the items that have none (rows of
     * ItemParse default to "Link"). An existing type is kept, since the row adapters dispatch on it.
     */
    public static void addCategoriesToItems(ArrayList<Item> items, String category, String template) {
        for (Item item : items) {
            item.setTemplate(template);
            if (TextUtils.isEmpty(item.getType())) {
                item.setType(category);
            }
        }
    }

    /**
     * Turns the tapped photo into a gallery: it carries all the photo items of the list and the
     * position of the tapped one among them.
     */
    public static Item convertMultimediaPhotoToGallery(ItemMultimedia item, ArrayList<Item> all, int pos) {
        ArrayList<Item> photos = new ArrayList<>();
        int position = 0;
        // The list is serialised with the item, so an earlier gallery must not be nested in it
        item.setItems(null);
        for (int i = 0; i < all.size(); i++) {
            Item it = all.get(i);
            if (it instanceof ItemMultimedia && "Photos".equals(it.getSubtype())) {
                if (i == pos) {
                    position = photos.size();
                }
                photos.add(it);
            }
        }
        item.setItems(photos);
        item.setPosition(position);
        return item;
    }

    /**
     * Lock phase of an item: 0 open, 2 locked, 1 expired. Lock type 1 locks the item between its
     * start and end dates; any other non-zero type opens it only between them.
     */
    public static int calcularEstadoDeBloqueo(Item item) {
        if (item.getLock_type() == 0) {
            return 0;
        }
        long ahora = System.currentTimeMillis(), desde = 0, hasta = 0;
        // Same format as the adapters: UTC with a literal Z. A date that fails leaves its bound at 0
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        try {
            desde = format.parse(item.getLock_start_date()).getTime();
            hasta = format.parse(item.getLock_end_date()).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item.getLock_type() == 1) {
            return ahora >= desde && ahora < hasta ? 2 : 0;
        }
        if (ahora < desde) {
            return 2;
        }
        return ahora < hasta ? 0 : 1;
    }

    public static boolean isNullOrBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static ProgressDialog showProgress(String mensaje, Activity activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(mensaje);
        if (!activity.isFinishing()) {
            pd.show();
        }
        return pd;
    }

    public static void dismisProgres(ProgressDialog pd) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Fills the placeholders of fmt (String.format syntax, e.g. %1$s) with args.
     */
    public static String stringFormat(String fmt, String[] args) {
        return String.format(fmt, (Object[]) args);
    }

    /**
     * Local date and time of an instant given in seconds since the epoch.
     */
    public static String formatTimestamp(long epochSeconds) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(epochSeconds * 1000L));
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isManufacturer(String manufacturer) {
        return Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
    }

    /**
     * The app's video folder on external storage, created when missing. Null when no storage is
     * mounted or the folder can't be made.
     */
    public static File getFileVideo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), NameApp + "/video");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return folder;
    }
}
