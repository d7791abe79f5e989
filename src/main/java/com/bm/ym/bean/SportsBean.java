/*
 * One run summary holding its id, times, mileage and track screenshot URL, all as strings.
 */
package com.bm.ym.bean;

public class SportsBean extends BaseBean {
    public String runId;
    public String startTime;  //	开始时间
    public String runTime;
    public String mileage;    //训练里程
    public String runTracksImgUrl;//	运动轨迹截图URL

}
