// Stand-in for the AMap location SDK (device location service, not served): the listener a client reports to.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
