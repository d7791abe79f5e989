// Stand-in for the Baidu map SDK: the map's state (overlays, camera, my-location layer) that its MapView draws.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps overlays as the options given, plus camera and my-location state, and invalidates its
 * MapView after each change so the view redraws from them.
 */
public class BaiduMap {
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(null, 12);
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Returns nothing, whereas the SDK's addOverlay returns the Overlay it adds.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        mapView.invalidate();
    }

    public void addOverlays(List<OverlayOptions> options) {
        overlays.addAll(options);
        mapView.invalidate();
    }

    // 清除所有覆盖物（定位图层保留）
    public void clear() {
        overlays.clear();
        mapView.invalidate();
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    // 未设置的中心点、缩放级别保持不变
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.mapStatus;
        mapStatus = new MapStatus(s.target != null ? s.target : mapStatus.target,
                Float.isNaN(s.zoom) ? mapStatus.zoom : s.zoom);
        mapView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        mapView.invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        mapView.invalidate();
    }

    MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    // 截图：把地图画进一张Bitmap，在主线程回调
    public void snapshot(final SnapshotReadyCallback callback) {
        // An unmeasured view is snapshotted at 480 by 480 pixels, and the picture holds only what
        // MapView.drawMap paints, with no map tiles.
        int w = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
        int h = mapView.getHeight() > 0 ? mapView.getHeight() : 480;
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mapView.drawMap(new Canvas(bitmap), w, h);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
