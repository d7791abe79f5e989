/*
 * Integer codes marking a run-data sync outcome: 1 for success, 0 for failure.
 */
package com.bm.ym.app;

public class EventBusCode {

    /**
     * 运动同步成功
     */
    public static final int RUNNING_SYNC_SUCCESS =  1;
    /**
     * 运动同步失败
     */
    public static final int RUNNING_SYNC_FAILED  =  0;
}
