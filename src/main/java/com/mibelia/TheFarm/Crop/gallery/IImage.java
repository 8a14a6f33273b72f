package com.mibelia.TheFarm.Crop.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
