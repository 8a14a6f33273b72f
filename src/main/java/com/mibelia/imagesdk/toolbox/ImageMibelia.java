/*
 * An ImageView that loads its picture through the shared Picasso instance from PicassoSingleton.
 * set turns an ImageConfig into one Picasso request, fills in defaults and, on tablets, rewrites
 * the URL with getUrlHD before loading into this view. The static getBitmap fetches a bitmap
 * without any view and hands it to a CallbackData. Both paths pass the static context to
 * PicassoSingleton.with, so getBitmap relies on at least one view having been constructed, since
 * until then that field is still null.
 */
package com.mibelia.imagesdk.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.Transformation.DefectoTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.Set;

public class ImageMibelia extends ImageView {
    /**
     * Shared by all instances; every constructor replaces it with the application context of the
     * context it was given.
     */
    static Context context;
    /**
     * Picasso holds a Target only weakly, so getBitmap keeps each one here until it is done.
     */
    private static final Set<Target> targets = new HashSet<>();
    /**
     * Holds the URL requested by the last set call, after any tablet rewrite.
     */
    String url = "";


    public ImageMibelia(Context context) {
        super(context);
        this.context=context.getApplicationContext();
    }

    public ImageMibelia(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context.getApplicationContext();
    }

    public ImageMibelia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context.getApplicationContext();
    }

    public void set(ImageConfig config_image){

        //Transform Option
        Transformation transform;
        // A missing transformation falls back to DefectoTransformation, so every request applies
        // some transformation.
        if(config_image.getTransform_option()!=null){
            transform=config_image.getTransform_option();
        }else{
            transform=new DefectoTransformation();
        }

        //Cache option
        MemoryPolicy memPolicy = null;
        NetworkPolicy netPolicy = null;
        // Only an explicit false sets both policies; null or true leaves them null, which selects
        // the plain request below.
        if(config_image.isHas_cache()!=null){
            if(!config_image.isHas_cache()){
                memPolicy = MemoryPolicy.NO_CACHE;
                netPolicy = NetworkPolicy.NO_CACHE;
            }
        }

        //PlaceHolderOption
        int placeHolder;
        // Zero is treated as unset and replaced by R.drawable.transparencia.
        if (config_image.getPlaceHolder()!= 0){
            placeHolder = config_image.getPlaceHolder();
        }else{
            placeHolder = R.drawable.transparencia;
        }

        url = config_image.getUrl();

        // getUrlHD receives config_image.url directly, which is the same string just assigned to
        // url.
        if(Utils.isTablet(getContext())) {
            url = getUrlHD(config_image.url);
        }

       // equals is called on the config's URL, so the config must carry a non-null URL; an empty
       // one loads the placeholder resource as the image instead.
       if(!url.equals("")){
           // memPolicy is non-null only when caching was turned off, and netPolicy is then set as
           // well, so the two skip-cache policies always go together.
           if(memPolicy!=null){
                PicassoSingleton.with(context)
                        .load(url)
                        .transform(transform)
                        .placeholder(placeHolder)
                        .networkPolicy(netPolicy)
                        .memoryPolicy(memPolicy)
                        .into(this);
           }else {
                PicassoSingleton.with(context)
                        .load(url)
                        .transform(transform)
                        .placeholder(placeHolder)
                        .into(this);
            }
        }else{
            // With no URL, the placeholder drawable itself is loaded and still passed through the
            // transformation.
            PicassoSingleton.with(context).load(placeHolder).transform(transform).placeholder(placeHolder).into(this);
        }
    }

    /**
     * Loads url into an anonymous Target and calls callback.getImage only with a non-null bitmap;
     * a failed load produces no callback.
     */
    public static void getBitmap(String url, final CallbackData callback){
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                if(bitmap!=null){
                    callback.getImage(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Added before the load starts, and each of the two result callbacks removes it again, so
        // the set holds only loads still in flight.
        targets.add(target);
        PicassoSingleton.with(context).load(url).into(target);
    }

    /**
     * A plain substring replace of the host prefix; URLs without that prefix come back unchanged.
     */
    private String getUrlHD(String url){
        if (url.contains("https://images.example")) {
            return url.replace("https://images.example", "https://images.example/hd");
        } else {
            return url;
        }
    }

    /**
     * Receives the bitmap delivered by getBitmap.
     */
    public interface CallbackData{
        void getImage(Bitmap bitmap);
    }
}
