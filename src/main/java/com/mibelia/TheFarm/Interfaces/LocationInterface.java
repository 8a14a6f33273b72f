/*
 * Listener with three callbacks: a Location, an address string, or a no-argument notice.
 */
package com.mibelia.TheFarm.Interfaces;

import android.location.Location;

public interface LocationInterface {
	void newLocation(Location location);
	void newAddress(String addressString);
	void newLocationwithoutLocation();
}
