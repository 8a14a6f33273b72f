package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents that bring a picture from the gallery or the camera. The camera writes into
 * <external storage>/Aquinta/image/, where the callers then crop it.
 */
public class ImageUtils {

    /** Camera folder under external storage; the crop steps of Registro and Perfil read it. */
    public static final String FOLDER = "/Aquinta/image/";

    public ImageUtils(Activity activity) {
    }

    /**
     * Picks an image; the result's data is its Uri.
     */
    public Intent imageFromGallery() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Takes a photo into FOLDER/baseName.jpg (the folder is created when missing).
     */
    public Intent imageFromCamera(String baseName) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        folder.mkdirs();
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, baseName + ".jpg")));
    }
}
