// Stand-in for the Baidu map SDK: a plain View (no tiles) that draws its BaiduMap's polylines, markers and
// my-location marker, all fitted into the view; the map status is kept by BaiduMap but does not move the picture.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * drawMap gathers polylines, positioned markers and, when the location layer is enabled, the
 * location data into one point list, then fits a projection around them and draws lines, then
 * markers by zIndex, then the location marker. With no points, or a view no wider or taller than
 * 64dp, only the background is drawn. Unlike the SDK's view, it handles no gestures.
 */
public class MapView extends View {
    private static final double METRES_PER_DEGREE = 111320;
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControls = true;
    // 当前投影：中心、每度像素、经度收缩系数
    private double cLat, cLng, scale, kx;
    private int w, h;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only stores the flag: no zoom buttons are ever drawn, unlike the SDK's view, which shows or
     * hides them.
     */
    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMap(canvas, getWidth(), getHeight());
    }

    void drawMap(Canvas canvas, int width, int height) {
        canvas.drawColor(0xFFF2EFE9);
        List<PolylineOptions> lines = new ArrayList<>();
        List<MarkerOptions> markers = new ArrayList<>();
        List<LatLng> all = new ArrayList<>();
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof PolylineOptions) {
                lines.add((PolylineOptions) o);
                all.addAll(((PolylineOptions) o).getPoints());
            } else if (o instanceof MarkerOptions && ((MarkerOptions) o).getPosition() != null) {
                markers.add((MarkerOptions) o);
                all.add(((MarkerOptions) o).getPosition());
            }
        }
        MyLocationData loc = map.isMyLocationEnabled() ? map.getLocationData() : null;
        if (loc != null) {
            all.add(new LatLng(loc.latitude, loc.longitude));
        }
        if (all.isEmpty() || !fit(all, width, height)) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : lines) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                LatLng p = line.getPoints().get(i);
                if (i == 0) {
                    path.moveTo(x(p.longitude), y(p.latitude));
                } else {
                    path.lineTo(x(p.longitude), y(p.latitude));
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        // 覆盖物按zIndex从低到高画，锚点在图标底部中间
        Collections.sort(markers, new Comparator<MarkerOptions>() {
            @Override
            public int compare(MarkerOptions a, MarkerOptions b) {
                return Integer.compare(a.getZIndex(), b.getZIndex());
            }
        });
        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions m : markers) {
            float mx = x(m.getPosition().longitude), my = y(m.getPosition().latitude);
            Drawable d = icon(m.getIcon());
            if (d == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(mx, my, dp(6), paint);
                continue;
            }
            int iw = size(d.getIntrinsicWidth()), ih = size(d.getIntrinsicHeight());
            d.setBounds((int) (mx - iw / 2f), (int) (my - ih), (int) (mx + iw / 2f), (int) my);
            d.draw(canvas);
        }
        if (loc != null) {
            drawMyLocation(canvas, loc);
        }
    }

    private void drawMyLocation(Canvas canvas, MyLocationData loc) {
        float lx = x(loc.longitude), ly = y(loc.latitude);
        MyLocationConfiguration config = map.getLocationConfiguration();
        float r = (float) (loc.accuracy / METRES_PER_DEGREE * scale);
        if (r > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(config != null ? config.accuracyCircleFillColor : 0x220060FF);
            canvas.drawCircle(lx, ly, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(config != null ? config.accuracyCircleStrokeColor : 0x660060FF);
            canvas.drawCircle(lx, ly, r, paint);
        }
        Drawable d = config != null ? icon(config.customMarker) : null;
        if (d == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF0060FF);
            canvas.drawCircle(lx, ly, dp(7), paint);
            return;
        }
        int iw = size(d.getIntrinsicWidth()), ih = size(d.getIntrinsicHeight());
        canvas.save();
        if (config.enableDirection) {
            canvas.rotate(loc.direction, lx, ly);
        }
        d.setBounds((int) (lx - iw / 2f), (int) (ly - ih / 2f), (int) (lx + iw / 2f), (int) (ly + ih / 2f));
        d.draw(canvas);
        canvas.restore();
    }

    // 把所有点放进视图（留边距），经度按纬度收缩，保持比例
    private boolean fit(List<LatLng> points, int width, int height) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        float pad = dp(32);
        if (width <= 2 * pad || height <= 2 * pad) {
            return false;
        }
        w = width;
        h = height;
        cLat = (minLat + maxLat) / 2;
        cLng = (minLng + maxLng) / 2;
        kx = Math.cos(Math.toRadians(cLat));
        // 至少显示约100米的范围
        double spanY = Math.max(maxLat - minLat, 0.001);
        double spanX = Math.max((maxLng - minLng) * kx, 0.001);
        scale = Math.min((width - 2 * pad) / spanX, (height - 2 * pad) / spanY);
        return true;
    }

    private float x(double lng) {
        return (float) (w / 2.0 + (lng - cLng) * kx * scale);
    }

    private float y(double lat) {
        return (float) (h / 2.0 - (lat - cLat) * scale);
    }

    private Drawable icon(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        try {
            return getResources().getDrawable(descriptor.getResourceId(), null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // 没有固有尺寸的图形（如shape）按32dp画
    private int size(int intrinsic) {
        return intrinsic > 0 ? intrinsic : (int) dp(32);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
