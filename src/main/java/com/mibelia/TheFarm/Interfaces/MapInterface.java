/*
 * Single callback that receives a title, a description and a GeoPoint position.
 */
package com.mibelia.TheFarm.Interfaces;

import com.google.android.maps.GeoPoint;

public interface MapInterface {
	void setLayout(String title, String description, GeoPoint loc);
}
