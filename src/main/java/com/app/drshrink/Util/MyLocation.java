/*
 * Fetches one location fix and hands it to a LocationResult callback. getLocation listens on every
 * enabled provider and arms a 10-second timer. The first fix from either listener cancels the
 * timer and stops both listeners. If no fix arrives, GetLastLocation falls back to the newest last
 * known fix or null. All state is static, so a new call replaces the callback and timer of one
 * still running.
 */
package com.app.drshrink.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {
		static Timer timer1;
		static LocationManager lm;
		static LocationResult locationResult;
		static boolean gps_enabled=false;
		static boolean network_enabled=false;

		/**
		 * Returns false without ever calling the callback when neither GPS nor network is enabled;
		 * requestLocationUpdates needs a Looper on the calling thread, and that looper runs the
		 * listeners.
		 */
		public static boolean getLocation(Context context, LocationResult result)
		{
			//I use LocationResult callback class to pass location value from MyLocation to user code.
			locationResult=result;
			if(lm==null)
			lm=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			//exceptions will be thrown if provider is not permitted.
			try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
			try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

			//don't start listeners if no provider is enabled
			if(!gps_enabled && !network_enabled)
				return false;

			if(gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			if(network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			timer1=new Timer();
			timer1.schedule(new GetLastLocation(), 10000);
			return true;
		}

		/**
		 * Whichever listener fires first delivers its fix and unregisters both, so on this path
		 * the callback runs once.
		 */
		static LocationListener locationListenerGps = new LocationListener() {
			public void onLocationChanged(Location location) {
				timer1.cancel();
				locationResult.gotLocation(location);
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerNetwork);
			}
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};

		static LocationListener locationListenerNetwork = new LocationListener() {
			public void onLocationChanged(Location location) {
				timer1.cancel();
				locationResult.gotLocation(location);
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerGps);
			}
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};

		static class GetLastLocation extends TimerTask {
			 @Override
			 public void run() {
				 // The timer thread has no Looper of its own; prepare gives it one, and the
				 // callback below runs on this thread, not the one that called getLocation.
				 Looper.prepare();
				 // no fresh fix in time: stop listening and end the timer, then use the last known one
				 lm.removeUpdates(locationListenerGps);
				 lm.removeUpdates(locationListenerNetwork);
				 timer1.cancel();

				 Location net_loc=null, gps_loc=null;
				 if(gps_enabled)
				     gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				 if(network_enabled)
				     net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				 //if there are both values use the latest one
				 if(gps_loc!=null && net_loc!=null){
				     // getTime is the fix time in milliseconds: GPS at 5000 and network at 7000
				     // delivers the network fix, and equal times also pick network.
				     if(gps_loc.getTime()>net_loc.getTime())
				         locationResult.gotLocation(gps_loc);
				     else
				         locationResult.gotLocation(net_loc);
				     return;
				 }

				 if(gps_loc!=null){
				     locationResult.gotLocation(gps_loc);
				     timer1.cancel();
				     return;
				 }
				 if(net_loc!=null){
				     locationResult.gotLocation(net_loc);
				     timer1.cancel();
				     return;
				 }
				 // Reached when no enabled provider has a cached fix, so the callback must accept
				 // a null location.
				 locationResult.gotLocation(null);
			 }
		    
		}

		public static abstract class LocationResult{
			 public abstract void gotLocation(Location location);
		}
	}
