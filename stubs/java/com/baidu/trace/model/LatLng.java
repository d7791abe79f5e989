// Stand-in for the Baidu trace SDK: a point in degrees (Gson fills it from {"latitude":..,"longitude":..}).
package com.baidu.trace.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
