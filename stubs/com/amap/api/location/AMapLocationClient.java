// Stand-in for the AMap location SDK (device location service, not served): reports the platform's last known location.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Once started, reports a fix every {@link #INTERVAL_MS} on the main thread until stopped: the
 * newest last known location of the enabled platform providers, with the first address line the
 * platform Geocoder gives for it (empty when there is none). Without the user's privacy consent,
 * or without a fix or the location permission, the report carries a non-zero error code.
 */
public class AMapLocationClient {
    private static final int ERROR_PRIVACY = 1;
    private static final int ERROR_PERMISSION = 2;
    private static final int ERROR_NO_FIX = 3;
    private static final long INTERVAL_MS = 2000;

    private static boolean privacyShown, privacyAgreed;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // the next report is queued first, so a listener that stops the client cancels it
            handler.postDelayed(this, INTERVAL_MS);
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        Location empty = new Location("");
        if (!privacyShown || !privacyAgreed) {
            return new AMapLocation(empty, ERROR_PRIVACY, "");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(empty, ERROR_PERMISSION, "");
        }
        if (best == null) {
            return new AMapLocation(empty, ERROR_NO_FIX, "");
        }
        return new AMapLocation(best, 0, address(best));
    }

    private String address(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no geocoding service reachable: no address
        }
        return "";
    }
}
