// Stand-in for the Baidu trace SDK: the statuses for the fences asked about (in the order asked).
package com.baidu.trace.api.fence;

import java.util.List;

public class MonitoredStatusByLocationResponse {
    private final List<MonitoredStatusInfo> monitoredStatusInfos;

    public MonitoredStatusByLocationResponse(List<MonitoredStatusInfo> monitoredStatusInfos) {
        this.monitoredStatusInfos = monitoredStatusInfos;
    }

    public List<MonitoredStatusInfo> getMonitoredStatusInfos() {
        return monitoredStatusInfos;
    }
}
