package com.ellelix.watermarkcamera.view.camera;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * One location client at a time: startLocation replaces the running one, and its listener gets a
 * fix every few seconds until stopLocation.
 */
public class LocationManager {
    private static LocationManager instance;
    private AMapLocationClient mLocationClient;

    private LocationManager() {
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void startLocation(Context context, AMapLocationListener listener) {
        stopLocation();
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(listener);
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient = null;
        }
    }
}
