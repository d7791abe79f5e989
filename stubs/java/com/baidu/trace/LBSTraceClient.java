// Stand-in for the Baidu trace SDK and its fence server: keeps the fences it is given (ids from 1, per client) and
// tells whether a point lies within a fence's width (metres) of its polyline. Callbacks run on the caller's thread.
package com.baidu.trace;

import android.content.Context;

import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.MonitoredStatus;
import com.baidu.trace.api.fence.MonitoredStatusByLocationRequest;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusInfo;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * startTrace reports success at once without contacting any service. Fence ids live only in this
 * object, so a query for an id that another client instance made is left out of the answer.
 */
public class LBSTraceClient {
    private static final double METRES_PER_DEGREE = 111320;
    private final Map<Long, CreateFenceRequest> fences = new HashMap<>();
    private long nextFenceId = 1;

    public LBSTraceClient(Context context) {
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        listener.onStartTraceCallback(0, "success");
    }

    public void createFence(CreateFenceRequest request, OnFenceListener listener) {
        long fenceId = nextFenceId++;
        fences.put(fenceId, request);
        listener.onCreateFenceCallback(new CreateFenceResponse(request.getFenceName(), fenceId));
    }

    // 只回答本客户端持有的围栏
    public void queryMonitoredStatusByLocation(MonitoredStatusByLocationRequest request, OnFenceListener listener) {
        List<MonitoredStatusInfo> infos = new ArrayList<>();
        for (Long fenceId : request.getFenceIds()) {
            CreateFenceRequest fence = fences.get(fenceId);
            if (fence != null) {
                // A point exactly width metres from the line counts as in.
                boolean in = distanceToLine(request.getLocation(), fence.getVertexes()) <= fence.getWidth();
                infos.add(new MonitoredStatusInfo(fenceId, in ? MonitoredStatus.in : MonitoredStatus.out));
            }
        }
        listener.onMonitoredStatusByLocationCallback(new MonitoredStatusByLocationResponse(infos));
    }

    // 点到折线的最短距离（米），在点附近按平面计算
    private static double distanceToLine(LatLng p, List<LatLng> line) {
        double kx = Math.cos(Math.toRadians(p.latitude)) * METRES_PER_DEGREE;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < line.size(); i++) {
            LatLng a = line.get(i);
            LatLng b = line.get(Math.min(i + 1, line.size() - 1));
            double ax = (a.longitude - p.longitude) * kx, ay = (a.latitude - p.latitude) * METRES_PER_DEGREE;
            double bx = (b.longitude - p.longitude) * kx, by = (b.latitude - p.latitude) * METRES_PER_DEGREE;
            double dx = bx - ax, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            min = Math.min(min, Math.hypot(ax + t * dx, ay + t * dy));
        }
        return min;
    }
}
