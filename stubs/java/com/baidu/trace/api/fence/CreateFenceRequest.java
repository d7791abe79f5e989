// Stand-in for the Baidu trace SDK: a polyline fence to create (width = half-width in metres around the line).
package com.baidu.trace.api.fence;

import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CreateFenceRequest {
    private final String fenceName;
    private final List<LatLng> vertexes;
    private final int width;

    private CreateFenceRequest(String fenceName, List<LatLng> vertexes, int width) {
        this.fenceName = fenceName;
        this.vertexes = vertexes;
        this.width = width;
    }

    // tag, serviceId, monitoredPerson, denoise and coordType are accepted as given; the stand-in server uses none of them
    public static CreateFenceRequest buildServerPolylineRequest(int tag, long serviceId, String fenceName, String monitoredPerson,
                                                                List<LatLng> vertexes, int width, int denoise, CoordType coordType) {
        return new CreateFenceRequest(fenceName, new ArrayList<>(vertexes), width);
    }

    public String getFenceName() {
        return fenceName;
    }

    public List<LatLng> getVertexes() {
        return vertexes;
    }

    public int getWidth() {
        return width;
    }
}
