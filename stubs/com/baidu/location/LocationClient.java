package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (no device position here): once started it delivers
 * the fix written in the app's setting "location" (string resource, overridable with the system
 * property "location"): province|city|cityCode|district|street|streetNumber|latitude|longitude.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Unlike the Baidu SDK's client, which locates the device, start here posts one fix read from
	 * the "location" setting once to each registered listener, and nothing when no setting exists.
	 */
	public void start() {
		started = true;
		final BDLocation location = read();
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation read() {
		String setting = System.getProperty("location");
		if (setting == null) {
			int id = context.getResources().getIdentifier("location", "string", context.getPackageName());
			setting = id == 0 ? null : context.getString(id);
		}
		if (setting == null) {
			return null;
		}
		String[] f = (setting + "|||||||").split("\\|", -1);
		BDLocation location = new BDLocation();
		location.province = f[0];
		location.city = f[1];
		location.cityCode = f[2];
		location.district = f[3];
		location.street = f[4];
		location.streetNumber = f[5];
		location.latitude = f[6].isEmpty() ? 0 : Double.parseDouble(f[6]);
		location.longitude = f[7].isEmpty() ? 0 : Double.parseDouble(f[7]);
		location.addrStr = f[0] + f[1] + f[3] + f[4] + f[5];
		location.locType = 161;
		location.networkLocationType = "wf";
		return location;
	}
}
