// Stand-in for Baidu location's LocationClient (com.baidu.location), the device's location service,
// which no registry serves. The position is a setting: the system properties baidu.location.province,
// baidu.location.city and baidu.location.addrStr (by default province and city joined). When any is
// set, start() reports one BDLocation to the listeners on the main thread; when none is, no report.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/**
	 * Ignores the context, which the Baidu SDK uses to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		String province = System.getProperty("baidu.location.province");
		String city = System.getProperty("baidu.location.city");
		String addrStr = System.getProperty("baidu.location.addrStr");
		if (province == null && city == null && addrStr == null) {
			return;
		}
		if (addrStr == null) {
			addrStr = (province == null ? "" : province) + (city == null ? "" : city);
		}
		final BDLocation location = new BDLocation(province, city, addrStr);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	/**
	 * Only clears the flag: a report that start() posted but has not yet run is then dropped.
	 */
	public void stop() {
		started = false;
	}
}
