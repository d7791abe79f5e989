// Stand-in for the Baidu trace SDK: asks whether a point is in each of the given fences.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MonitoredStatusByLocationRequest {
    private final List<Long> fenceIds;
    private final LatLng location;

    private MonitoredStatusByLocationRequest(List<Long> fenceIds, LatLng location) {
        this.fenceIds = fenceIds;
        this.location = location;
    }

    // tag, serviceId, monitoredPerson and coordType are accepted as given; the stand-in server uses none of them
    public static MonitoredStatusByLocationRequest buildServerRequest(int tag, long serviceId, String monitoredPerson,
                                                                      List<Long> fenceIds, LatLng location, CoordType coordType) {
        return new MonitoredStatusByLocationRequest(new ArrayList<>(fenceIds), location);
    }

    public List<Long> getFenceIds() {
        return fenceIds;
    }

    public LatLng getLocation() {
        return location;
    }
}
