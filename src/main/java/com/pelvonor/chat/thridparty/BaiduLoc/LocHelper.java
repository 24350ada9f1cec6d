/*
 * Wraps a LocationService built on the application context and starts location requests with a
 * stored callback, so a later start() with no callback reuses the last one supplied through start
 * or setLocCallBack.
 */
package com.pelvonor.chat.thridparty.BaiduLoc;

import android.Manifest;

import com.pelvonor.chat.MyApplication;

public class LocHelper {
	public LocationService locationService;
	private boolean mIsLocated = false;
	private LocCallBack locCallBack;
	public String[] permissionMustNeedManifest = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	public LocHelper() {
		locationService = new LocationService(MyApplication.applicationContext);
	}
	public void start() {
		start(null);
	}
	public void start(LocCallBack locCallBack) {
		mIsLocated = false;
		// A null argument keeps the previously stored callback rather than clearing it.
		if (locCallBack != null) this.locCallBack = locCallBack;
		locationService.locate(this.locCallBack);
	}

	public void setLocCallBack(LocCallBack locCallBack) {
		this.locCallBack = locCallBack;
	}

	public interface LocCallBack {
		void locComplete();
		void locFailed();
	}

	public void stop() {
	}

	public void destroy() {
	}
}
