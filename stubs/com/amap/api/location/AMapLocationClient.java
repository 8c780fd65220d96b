package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK, which no registry
 * serves). There is no location device here: the place comes from the system property
 * "rrq.location" = "province,city,district,cityCode,latitude,longitude". Without the property the
 * place is the one the backend stand-in has data for; set empty (or incomplete), every fix fails.
 * startLocation delivers a fix at once on the main looper, then one each interval, until
 * stopLocation.
 */
public class AMapLocationClient {

	private static final String DEFAULT_PLACE = "浙江省,杭州市,西湖区,0571,30.2741,120.1551";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(readFix());
			}
			handler.postDelayed(this, option.getInterval());
		}
	};

	/**
	 * The context goes unused here, while the SDK's client needs it to reach the device's location
	 * services.
	 */
	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private static AMapLocation readFix() {
		String[] p = System.getProperty("rrq.location", DEFAULT_PLACE).split(",");
		if (p.length < 6) {
			// A failed fix.
			return new AMapLocation(12, "", "", "", "", 0, 0);
		}
		return new AMapLocation(0, p[0].trim(), p[1].trim(), p[2].trim(), p[3].trim(),
				Double.parseDouble(p[4].trim()), Double.parseDouble(p[5].trim()));
	}
}
