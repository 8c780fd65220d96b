package com.amap.api.location;

/**
 * Stand-in for com.amap.api.location.AMapLocationListener (AMap location SDK, which no registry
 * serves): receives the fixes of an AMapLocationClient.
 */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
