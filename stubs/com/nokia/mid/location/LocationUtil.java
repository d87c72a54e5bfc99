// Stand-in for the phone's platform API (Nokia location): hands out the JSR-179 provider.
package com.nokia.mid.location;

import javax.microedition.location.LocationProvider;

public class LocationUtil {
    public static LocationProvider getLocationProvider(int[] criteria, String param) {
        return new LocationProvider();
    }
}
