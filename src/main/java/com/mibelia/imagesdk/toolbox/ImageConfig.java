/*
 * Carries the options for one image load: the URL, a Picasso transformation, a cache flag and a
 * placeholder resource.
 */
package com.mibelia.imagesdk.toolbox;

import com.squareup.picasso.Transformation;

/**
 * Options for one image load. Null or zero fields fall back to defaults in ImageMibelia.set.
 */
public class ImageConfig {
    String url;
    Transformation transform_option;
    /**
     * Boxed so that null can mean unset; only an explicit false turns caching off.
     */
    Boolean has_cache;
    /**
     * Zero is read as no placeholder chosen.
     */
    int placeHolder;

    /**
     * Only the URL is set here; the other fields stay null or zero until their setters run.
     */
    public ImageConfig(String link){
        this.url = link;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Transformation getTransform_option() {
        return transform_option;
    }

    /**
     * Stores into transform_option, which getTransform_option reads back.
     */
    public void setTransform(Transformation transform) {
        this.transform_option = transform;
    }

    public Boolean isHas_cache() {
        return has_cache;
    }

    public void setHas_cache(Boolean has_cache) {
        this.has_cache = has_cache;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(int placeHolder) {
        this.placeHolder = placeHolder;
    }
}
