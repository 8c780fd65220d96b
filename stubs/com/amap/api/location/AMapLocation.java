/*
 * Unlike the SDK's AMapLocation, which extends android.location.Location, this class extends
 * Object, so it cannot be passed where a Location is expected.
 */
package com.amap.api.location;

/**
 * Stand-in for com.amap.api.location.AMapLocation (AMap location SDK, which no registry serves):
 * one fix. A failed fix has a non-zero error code and empty place names, never null ones.
 */
public class AMapLocation {

	private final int errorCode;
	private final String province;
	private final String city;
	private final String district;
	private final String cityCode;
	private final double latitude;
	private final double longitude;

	AMapLocation(int errorCode, String province, String city, String district, String cityCode,
			double latitude, double longitude) {
		this.errorCode = errorCode;
		this.province = province;
		this.city = city;
		this.district = district;
		this.cityCode = cityCode;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
