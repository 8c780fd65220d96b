package com.amap.api.location;

/**
 * Stand-in for com.amap.api.location.AMapLocationClientOption (AMap location SDK, which no
 * registry serves). Only the interval changes what the stand-in client does; its fixes always come
 * with an address, whatever the mode.
 */
public class AMapLocationClientOption {

	/**
	 * Only Hight_Accuracy exists here, whereas the SDK's mode enum also has Battery_Saving and
	 * Device_Sensors.
	 */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
