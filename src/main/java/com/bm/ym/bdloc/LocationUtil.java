/*
 * Singleton around Baidu's LocationClient. startLoc builds a client with bd09ll coordinates and
 * the current scan span, registers a listener that republishes every fix, and starts it. stopLoc
 * stops the client and drops it. scanSpan is read only in startLoc, so a new interval needs a stop
 * followed by a start.
 */
package com.bm.ym.bdloc;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bm.ym.app.MyApp;
import com.bm.ym.bean.LocEventBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位：每次定位结果以LocEventBean发到EventBus（bd09ll坐标）。
 * A client is made on each startLoc, so it always runs on the current application.
 */
public class LocationUtil {
    // 不跑步时的定位间隔
    private static final int DEFAULT_SCAN_SPAN = 1000;
    private static LocationUtil locationUtil;
    private LocationClient mLocationClient;
    private int scanSpan = DEFAULT_SCAN_SPAN;

    public static LocationUtil getInstance() {
        if (locationUtil == null)
            locationUtil = new LocationUtil();
        return locationUtil;
    }

    private LocationUtil() {

    }

    public void startLoc() {
        // A running client is kept as is, so a second startLoc neither registers another listener
        // nor changes the interval.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            return;
        }
        LocationClientOption option = new LocationClientOption();
        option.setCoordType("bd09ll");
        option.setScanSpan(scanSpan);
        // Built on the application context rather than any activity.
        mLocationClient = new LocationClient(MyApp.getInstance());
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only latitude, longitude and radius are forwarded; the other BDLocation fields
                // are dropped.
                EventBus.getDefault().post(new LocEventBean(location.getLatitude(), location.getLongitude(), location.getRadius()));
            }
        });
        mLocationClient.start();
    }

    public void stopLoc() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            // Cleared so that the next startLoc builds a fresh client.
            mLocationClient = null;
        }
    }

    /**
     * Takes effect on the next startLoc. 0 goes back to the default interval.
     */
    public void setScanSpan(int ms) {
        // Example: setScanSpan(3000) gives fixes every 3 s after the next start, and
        // setScanSpan(0) sets 1000 ms.
        scanSpan = ms == 0 ? DEFAULT_SCAN_SPAN : ms;
    }
}
