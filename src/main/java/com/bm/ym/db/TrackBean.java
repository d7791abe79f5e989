/*
 * Immutable record of one recorded running point: position, timestamp, and the distance and speed
 * since the previous point, all set once in the constructor.
 */
package com.bm.ym.db;

import com.bm.ym.bean.BaseBean;

/**
 * 跑步时记录的一个点，整个列表经 Bundle 传给 SportsDetailsActivity。
 */
public class TrackBean extends BaseBean {
    private double lat;
    private double lng;
    private long time;//记录时间（毫秒）
    private double distance;//距上一点的距离（千米）
    private double speed;//距上一点的速度（千米每小时）

    /**
     * Values are stored as given; nothing here checks units or ranges.
     */
    public TrackBean(double lat, double lng, long time, double distance, double speed) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        this.distance = distance;
        this.speed = speed;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getTime() {
        return time;
    }

    public double getDistance() {
        return distance;
    }

    public double getSpeed() {
        return speed;
    }
}
