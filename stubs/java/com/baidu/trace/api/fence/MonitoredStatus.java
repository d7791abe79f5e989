// Stand-in for the Baidu trace SDK: a point's status for one fence; toString() is "in" or "out".
package com.baidu.trace.api.fence;

public enum MonitoredStatus {
    in, out
}
