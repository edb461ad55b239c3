/*
 * Singleton that, on request, picks the freshest last-known fix across all of Android's location
 * providers, stores it in its LocationListener, and then calls the registered callback on the main
 * thread. The fix is read synchronously, so RequestLocation returns with the value already stored;
 * only the notice is posted.
 */
package com.cylalix.ic.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.cylalix.ic.app.LocationSupportApplication;

/**
 * Asks Android's LocationManager for the newest known location and tells the listener set after
 * the request once it is in.
 */
public class Location {

	private static Location location;

	private LocationListener locationListener = new LocationListener();
	private Handler handler = new Handler(Looper.getMainLooper());
	private LocationListener.OnReceiveLocationListener onReceiveLocationListener;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized Location getLocation() {
		if (location == null) {
			location = new Location();
		}
		return location;
	}

	public LocationListener getLocationListener() {
		return locationListener;
	}

	public void setOnReceiveLocationListener(LocationListener.OnReceiveLocationListener listener) {
		onReceiveLocationListener = listener;
	}

	public void RequestLocation() {
		LocationManager manager = (LocationManager) LocationSupportApplication.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location newest = null;
		// Every provider is asked, disabled ones included; the fix with the largest getTime wins,
		// and when no provider has a fix the stored value becomes null.
		for (String provider : manager.getAllProviders()) {
			android.location.Location known = manager.getLastKnownLocation(provider);
			if (known != null && (newest == null || known.getTime() > newest.getTime())) {
				newest = known;
			}
		}
		locationListener.setLocation(newest);
		// The callback is read when the posted task runs, so a StopLocation call in between
		// suppresses the notice.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onReceiveLocationListener != null) {
					onReceiveLocationListener.onReceiveLocationFinish();
				}
			}
		});
	}

	public void StopLocation() {
		onReceiveLocationListener = null;
	}
}
