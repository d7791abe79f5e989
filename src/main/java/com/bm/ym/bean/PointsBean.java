/*
 * Latitude and longitude pair with getters and setters; the field names match the keys of the
 * entries in the track file.
 */
package com.bm.ym.bean;

/**
 * 轨迹点，轨迹文件里的 {"latitude":..,"longitude":..}
 */
public class PointsBean extends BaseBean {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
