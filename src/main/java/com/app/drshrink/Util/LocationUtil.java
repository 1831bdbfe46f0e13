/*
 * Returns the device position as a "lat,lng" string, preferring the network provider over GPS and
 * falling back to the last string it returned. With needtoUpdate set, getLocation also starts a
 * short update request whose result lands in providerUpdates and is used on a later call.
 * getCellId separately reports "cid,lac" for UMTS cells.
 */
package com.app.drshrink.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public class LocationUtil {
	/**
	 * Starts as "0,0" and is also the answer when no provider is enabled or an exception occurs.
	 */
	public String lastLoc = "0,0";
	boolean UpdateCaught;
	String provider = "";

	/**
	 * Written by the listener when a fix arrives; "0,0" means no update has come in yet.
	 */
	String providerUpdates = "0,0";

	public double lat = 0, lng = 0;

	LocationListener listener;

	public String getLocation(final Context c,
			final boolean needtoUpdate) {

		try {

			UpdateCaught = false;

			final LocationManager mLocationManager = (LocationManager) c
					.getSystemService(Context.LOCATION_SERVICE);

			listener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					UpdateCaught = true;

					providerUpdates = location.getLatitude() + "," + location.getLongitude();

					Logger.debugE("UPDATE CAUGHT" + providerUpdates);
					mLocationManager.removeUpdates(this);

				}
			};

			provider = "";
			if (mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}

			Logger.debugE("Provider:" + provider);

			// provider is never null here; the empty string means neither network nor GPS is
			// enabled, so no update is requested.
			if (provider == null || provider.equals("")) {
				return lastLoc;
			}

			Location loc = mLocationManager.getLastKnownLocation(provider);

			Logger.debugE("after:" + loc);

			// No cached fix yet: the last location stands, and an update is still asked for.
			String lastKnownLoc = loc == null ? lastLoc : loc.getLatitude() + "," + loc.getLongitude();

			lat = loc == null ? lat : loc.getLatitude();
			lng = loc == null ? lng : loc.getLongitude();

			Logger.debugE("last known location:" + lastKnownLoc);

			if (!needtoUpdate) {
				return lastKnownLoc;

			} else {

				// When the cached fix has not moved past the last answer but an earlier update
				// did, the update wins: lastLoc "1.0,2.0", cached "1.0,2.0" and providerUpdates
				// "1.5,2.5" give "1.5,2.5".
				if (lastKnownLoc.equals(lastLoc) && !providerUpdates.equals("0,0")) {
					lastLoc = providerUpdates;
				} else {
					lastLoc = lastKnownLoc;
				}

				Logger.debugE("Last location CAUGHT" + lastKnownLoc);
				// Asks for fixes every 200 ms with no distance threshold; the listener removes
				// itself after the first fix.
				mLocationManager.requestLocationUpdates(provider, 200, 0, listener);
				// stop listening if no update arrived within 4 seconds; a later call replaces the field
				final LocationListener requested = listener;
				new Thread() {
					public void run() {

						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (UpdateCaught) {
							return;
						}
						mLocationManager.removeUpdates(requested);
					}
				}.start();
			}

		} catch (Exception e) {
			Logger.debugE("Error:" + e.getMessage());
		}
		return lastLoc;
	}

	public static String getCellId(Context context) {

		String s = "0,0";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int lac = 0;
			int cid = 0;
			// Only UMTS networks read the cell; on other network types, or with a null cell
			// location or any exception, the answer stays "0,0", with cid first and lac second.
			if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {

				GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();
				if (loc != null) {
					lac = loc.getLac();
					cid = loc.getCid();
				}

			}
			s = cid + "," + lac;

		} catch (Exception e) {
		}

		return s;

	}
}
