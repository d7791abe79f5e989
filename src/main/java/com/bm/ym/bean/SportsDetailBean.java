package com.bm.ym.bean;

/**
 * Times, speeds and calorie are kept as unparsed Strings; convert them before any arithmetic or
 * comparison.
 */
public class SportsDetailBean extends BaseBean {
    public String memberId;
    public String memberPortrait;//头像
    public String memberName;//成员姓名
    public String mileage;    //训练里程
    public String endTime;// 结束时间
    public String runTime;
    public String slowSpeed;//最低时速
    public String fastSpeed;//最高时速
    public String avgSpeed;//平均时速
    public String calorie;//消耗热量
    public String createDT;
    public String startTime;  //	开始时间
    public String runId;
    public String runTracksImgUrl;  //	运动轨迹图片URL
    public String runTracksUrl;  //	运动轨迹URL

}
