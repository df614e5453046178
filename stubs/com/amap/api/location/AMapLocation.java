// Stand-in for the AMap location SDK (device location service, not served): one reported fix.
package com.amap.api.location;

import android.location.Location;

/**
 * A platform location plus an error code (0 = a fix was found) and the street address.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String address;

    AMapLocation(Location location, int errorCode, String address) {
        super(location);
        this.errorCode = errorCode;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }
}
