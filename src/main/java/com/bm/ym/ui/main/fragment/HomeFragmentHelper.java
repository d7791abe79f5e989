/*
 * Collects the statistics of one run in a single shared instance. startRuning resets the totals,
 * addPoint feeds each TrackBean into mileage and the fastest and slowest speed, and updataTime
 * records the elapsed time while it updates the hour, minute and second labels. The getters work
 * out start and end times, average speed and calories from that state. request_sync reads all of
 * this, writes the track points as a JSON file in the cache, attaches the image set through
 * setRunTracksImg, uploads everything and posts a result code on EventBus.
 */
package com.bm.ym.ui.main.fragment;

import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.app.EventBusCode;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.DateUtil;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.base.util.ToastUtil;
import com.bm.ym.bean.PointsBean;
import com.bm.ym.db.TrackBean;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 计算总里程
 *
 */
public class HomeFragmentHelper {

    //总里程
    public double mileage;
    //最慢配速
    public double slowSpeed;
    //最快配速
    public double fastSpeed;
    //平均速度
    public double avgSpeed;
    //卡路里
    public String calorie;

    //运动总时长
    public long runTime;
    /**
     * Milliseconds per hour (3,600,000), used to turn runTime into hours.
     */
    public double hToms = 1000 * 60 * 60;
    private static HomeFragmentHelper helper;

    /**
     * Points of the current run in the order they were added. The first and last points give the
     * start and end times, and all of them make up the uploaded track.
     */
    public List<TrackBean> trackBeanList = new ArrayList<>();
    public String startTime;
    public String endTime;

    /**
     * Duration text that each updataTime call builds again; units with a zero value are left out.
     */
    public String baoShi;
    //运动轨迹
    public File runTracksImg;

    private HomeFragmentHelper() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares one run's state.
     */
    public static HomeFragmentHelper getInstance() {
        if (helper == null) {
            helper = new HomeFragmentHelper();
        }
        return helper;
    }

    /**
     * Must be called before a new run's first addPoint, or totals and points carry over from the
     * previous run. startTime, endTime and runTracksImg are not cleared here.
     */
    public void startRuning() {
        mileage = 0;
        slowSpeed = 0;
        fastSpeed = 0;
        avgSpeed = 0;
        runTime = 0;
        calorie = "0.00";
        baoShi = "";
        trackBeanList.clear();
    }

    /**
     * 获得总里程
     *
     * @return
     */
    public double getMileage() {
        return mileage;
    }

    /**
     * 添加用于计算里程的一个点
     *
     * @param trackBean
     */
    public void addPoint(TrackBean trackBean) {
        trackBeanList.add(trackBean);
        mileage += trackBean.getDistance();

        if (trackBean.getSpeed() > fastSpeed) {
            fastSpeed = trackBean.getSpeed();
        }
        // A slowSpeed of 0 means no minimum has been set yet, so the next speed is taken as it is.
        // For example, speeds 4, 6 and 3 give fastSpeed 6 and slowSpeed 3.
        if (slowSpeed == 0) {
            slowSpeed = trackBean.getSpeed();
        } else if (trackBean.getSpeed() <= slowSpeed) {
            slowSpeed = trackBean.getSpeed();
        }
    }

    /**
     * 卡路里
     *
     * @return
     */
    public String getCalorie() {
        // Uses a weight of 50 when the user's weight is empty, and a weight that is not empty must
        // parse as a number. For example, mileage 3 and weight 60 give 3 × 60 × 1.036 = 186.48
        // before formatting. The result is also stored in calorie.
        double tz = 50;
        if (!TextUtils.isEmpty(AppUserInfo.getUser(MyApp.getInstance()).getMemberWeight())) {
            tz = Double.parseDouble(AppUserInfo.getUser(MyApp.getInstance()).getMemberWeight());
        }

        calorie = MathUtil.getRounded2To(mileage * tz * 1.036);
        return calorie;
    }

    /**
     * 运动起始时间
     *
     * @return
     */
    public String getStartTime() {
        // With no points this returns the value stored earlier, which stays null until a run with
        // points has been read.
        if (trackBeanList.size() > 0) {
            startTime = DateUtil.format(new Date(trackBeanList.get(0).getTime()), DateUtil.FORMAT_LONG);
        }
        return startTime;
    }

    /**
     * 运动结束时间
     *
     * @return
     */
    public String getEndTime() {
        if (trackBeanList.size() > 0) {
            endTime = DateUtil.format(new Date(trackBeanList.get(trackBeanList.size() - 1).getTime()), DateUtil.FORMAT_LONG);
        }
        return endTime;
    }

    /**
     * 运动总时长
     *
     * @return
     */
    public long getRunTime() {
        return runTime;
    }

    /**
     * 平均配速时间（时速：km/h）
     *
     * @return
     */
    public double getAvgSpeed() {
        // runTime is in milliseconds, so dividing by hToms gives hours. For example, mileage 5
        // over 1,800,000 ms is 5 / 0.5 = 10. The result is also cached in avgSpeed.
        double times = getRunTime() / hToms;
        avgSpeed = mileage / times;
        return avgSpeed;
    }

    /**
     * 最慢配速
     *
     * @return
     */
    public double getSlowSpeed() {
        return slowSpeed;
    }

    /**
     * 最快配速
     *
     * @return
     */
    public double getFastSpeed() {
        return fastSpeed;
    }

    /**
     * 运行时间
     *
     * @param time
     * @param tv_time_h
     * @param tv_time_m
     * @param tv_time_s
     */
    public void updataTime(long time, TextView tv_time_h, TextView tv_time_m, TextView tv_time_s) {
        runTime = time;
        // Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms gives 1,
        // 2 and 5, shown as "01 :", "02 :" and "05", with baoShi "1小时2分钟5秒".
        long hh = time / 1000 / 60 / 60;
        long mm = (time - hh * 1000 * 60 * 60) / 1000 / 60;
        long sec = (time - hh * 1000 * 60 * 60 - mm * 1000 * 60) / 1000;


        // Every hour branch assigns baoShi again, so it starts fresh on each call. Zero minutes or
        // zero seconds add nothing to it.
        if (hh == 0) {
            tv_time_h.setText("00 :");
            baoShi = "";
        } else if (hh > 0 && hh < 10) {
            tv_time_h.setText("0" + hh + " :");
            baoShi = "" + hh + "小时";
        } else {
            tv_time_h.setText(hh + " :");
            baoShi = "" + hh + "小时";
        }

        if (mm == 0) {
            tv_time_m.setText("00 :");
        } else if (mm > 0 && mm < 10) {
            tv_time_m.setText("0" + mm + " :");
            baoShi += mm + "分钟";
        } else {
            tv_time_m.setText(mm + " :");
            baoShi += "" + mm + "分钟";
        }

        if (sec == 0) {
            tv_time_s.setText("00");
        } else if (sec > 0 && sec < 10) {
            tv_time_s.setText("0" + sec);
            baoShi += sec + "秒";
        } else {
            tv_time_s.setText("" + sec);
            baoShi += "" + sec + "秒";
        }

        // Each field turns black once the elapsed time reaches its unit (more than 0 ms, 1 minute,
        // 1 hour) and is gray before that.
        if (time > 0) {
            tv_time_s.setTextColor(MyApp.getInstance().getResources().getColor(R.color.black));
        } else {
            tv_time_s.setTextColor(MyApp.getInstance().getResources().getColor(R.color.graytwo));
        }
        if (time >= 60 * 1000) {
            tv_time_m.setTextColor(MyApp.getInstance().getResources().getColor(R.color.black));
        } else {
            tv_time_m.setTextColor(MyApp.getInstance().getResources().getColor(R.color.graytwo));
        }
        if (time >= 60 * 60 * 1000) {
            tv_time_h.setTextColor(MyApp.getInstance().getResources().getColor(R.color.black));
        } else {
            tv_time_h.setTextColor(MyApp.getInstance().getResources().getColor(R.color.graytwo));
        }
    }

    /**
     * 获得运行时间字符串
     *
     * @param time
     * @return
     */
    public String getTimeStr(long time) {

        // Uses the same split as updataTime but pads each part to at least two digits. For
        // example, 3,725,000 ms gives "01:02:05", and hours of 100 or more keep all their digits.
        long hh = time / 1000 / 60 / 60;
        long mm = (time - hh * 1000 * 60 * 60) / 1000 / 60;
        long sec = (time - hh * 1000 * 60 * 60 - mm * 1000 * 60) / 1000;

        StringBuffer stringBuffer = new StringBuffer();

        if (hh < 10) {
            stringBuffer.append("0" + hh);
        } else {
            stringBuffer.append("" + hh);
        }
        stringBuffer.append(":");

        if (mm < 10) {
            stringBuffer.append("0" + mm);
        } else {
            stringBuffer.append("" + mm);
        }
        stringBuffer.append(":");
        if (sec < 10) {
            stringBuffer.append("0" + sec);
        } else {
            stringBuffer.append("" + sec);
        }
        return stringBuffer.toString();
    }

    /**
     * 运动轨迹
     *
     * @return
     */
    public File getRunTracks() {
        // Keeps only the latitude and longitude of each point, in the order they were recorded,
        // and writes them as a JSON array.
        List<PointsBean> list = new ArrayList<>();
        for (TrackBean bean : trackBeanList) {
            PointsBean pointsBean = new PointsBean();
            pointsBean.setLatitude(bean.getLat());
            pointsBean.setLongitude(bean.getLng());
            list.add(pointsBean);
        }
        Gson gson = new Gson();
        String str = gson.toJson(list);

        return strtofile(str);
    }

    /**
     * 将字符串转为文件
     *
     * @param str
     */
    public File strtofile(String str) {
        File file = null;
        try {
            File dir = null;
            // Uses the external cache directory when storage is mounted and that directory exists,
            // and the internal cache directory otherwise.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // 手机有SD卡
                dir = MyApp.getInstance().getExternalCacheDir();
            }
            if (dir == null || !dir.exists()) {
                dir = MyApp.getInstance().getCacheDir();
            }
            File cacheFolder = new File(dir, "FileCache");
            boolean success = cacheFolder.exists();
            if (!success) {
                success = cacheFolder.mkdirs();
            }
            if (success) {
                // 创建成功
                file = new File(cacheFolder, "FileCache" + System.currentTimeMillis() + ".txt");
                // getBytes uses the platform default charset. The bytes are copied in 8 KB chunks
                // until read returns -1.
                ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes());//将字符串转换二进制
                try (OutputStream os = new FileOutputStream(file)) {//创建文件输出流，出错时也关闭
                    byte[] buff = new byte[1024 * 8];
                    int len;
                    while ((len = bis.read(buff, 0, buff.length)) != -1) {
                        os.write(buff, 0, len);//写入指定文件
                    }
                }
                bis.close();
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the cache folder cannot be created or when writing throws; the
        // exception is only printed.
        return file;
    }

    public void setRunTracksImg(File runTracksImg) {
        this.runTracksImg = runTracksImg;
    }

    /**
     * 同步数据到服务器
     */
    public void request_sync() {


        Map<String, String> map = new HashMap<>();
        // Every value is worked out at call time from the current run state, so this must run
        // after the run's points and time have been recorded.
        map.put("memberId", AppUserInfo.getUser(MyApp.getInstance()).getMemberId());
        map.put("startTime", getStartTime());
        map.put("endTime", getEndTime());
        map.put("runTime", getTimeStr(getRunTime()));
        map.put("fastSpeed", MathUtil.getRounded2To(getFastSpeed()));//最快配速
        map.put("slowSpeed", MathUtil.getRounded2To(getSlowSpeed()));//最慢配速
        map.put("avgSpeed", MathUtil.getRounded2To(getAvgSpeed()));
        map.put("calorie", getCalorie());//卡路里
        map.put("mileage", MathUtil.getRounded2To(getMileage()));//运动总里程
//文件
        File files[] = new File[]{getRunTracks(), runTracksImg};//文件路径数组
        // 文件参数名称数组
        String fileParames[] = new String[]{"runTracks", "runTracksImg"};
// 发送请求
        HttpRequest.getInstance().postUpFileMore(MyApp.getInstance(), AppApi.UPDATA_RUNING, files, fileParames, map, BaseResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                // response.msg is shown in both cases, and subscribers tell success from failure
                // by the EventBusCode value that is posted.
                ToastUtil.showShort(MyApp.getInstance(), response.msg);
                // Posts the sync result code for EventBus subscribers.
                EventBus.getDefault().post(EventBusCode.RUNNING_SYNC_SUCCESS);
            }

            @Override
            public void failed(BaseResponse response) {
                ToastUtil.showShort(MyApp.getInstance(), response.msg);
                EventBus.getDefault().post(EventBusCode.RUNNING_SYNC_FAILED);
            }
        });
    }


}
