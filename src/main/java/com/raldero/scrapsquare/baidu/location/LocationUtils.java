/*
 * Wraps a Baidu LocationClient that reports to this object. setLocationCallBack stores the
 * receiver and starts the client. Every location received afterwards is passed on with its address
 * string, the raw BDLocation and the client itself, so the receiver can call stop on the client.
 */
package com.raldero.scrapsquare.baidu.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：定位成功后把地址交给回调
 */
public class LocationUtils implements BDLocationListener {
	private LocationClient mLocationClient;
	private LocationCallBack callBack;

	public LocationUtils(Context context) {
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(this);
	}

	/** 设置回调并开始定位 */
	public void setLocationCallBack(LocationCallBack callBack) {
		this.callBack = callBack;
		start();
	}

	public void start() {
		mLocationClient.start();
	}

	public void stop() {
		mLocationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Locations that arrive before a callback is set are dropped.
		if (callBack != null) {
			callBack.locatinoSuccessed(mLocationClient, location.getAddrStr(), location);
		}
	}

	public interface LocationCallBack {
		void locatinoSuccessed(LocationClient mLocationClient, String addr, BDLocation mlocation);
	}
}
