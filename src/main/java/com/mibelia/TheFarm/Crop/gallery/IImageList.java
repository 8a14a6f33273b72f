/*
 * Declares a list of IImage entries that can be read and removed by index or by entry, looked up
 * by Uri, and closed.
 */
package com.mibelia.TheFarm.Crop.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {

	public HashMap<String, String> getBucketIds();

	public abstract int getCount();

	public abstract boolean isEmpty();

	public abstract IImage getImageAt(int i); 

	public abstract int getImageIndex(IImage image);

	public abstract boolean removeImage(IImage image); 

	public abstract boolean removeImageAt(int i); 

	public abstract void close();

	public IImage getImageForUri(Uri uri);
}
