package com.bm.ym.bean;

/**
 * One location fix as LocationUtil posts it on EventBus: latitude and longitude in degrees (bd09ll),
 * radius the accuracy in metres.
 */
public class LocEventBean extends BaseBean {

    private double lat;
    private double lng;
    private float radius;

    public LocEventBean(double lat, double lng, float radius) {
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
