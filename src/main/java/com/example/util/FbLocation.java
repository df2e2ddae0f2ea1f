/*
 * Reads the last fixes the system already holds and requests no new one. Either fine or coarse
 * location permission lets the lookup run. The GPS fix is tried first and the network fix only
 * when GPS gives none; any provider error counts as no fix.
 */
package com.example.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * 取最近一次定位: GPS first, then network. null when there is none or location is not permitted.
 */
public class FbLocation {
	private LocationManager locationManager;

	public FbLocation(Context context, LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Uses the LocationManager passed to the constructor.
	 */
	public Location getLngAndLat(Context context) {
		return getLocation(context, locationManager);
	}

	public Location getLocation(Context context, LocationManager locationManager) {
		// A null manager, or having neither location permission, returns null before any provider
		// is asked.
		if (locationManager == null
				|| (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			return null;
		}
		Location location = lastKnown(locationManager, LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lastKnown(locationManager, LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	private static Location lastKnown(LocationManager locationManager, String provider) {
		try {
			return locationManager.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			// 没有权限或没有该定位方式
			return null;
		}
	}
}
