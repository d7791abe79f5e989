/*
 * Answers questions about the device's active network through ConnectivityManager and, for
 * roaming, TelephonyManager. Each check reads getActiveNetworkInfo and treats a null result as no
 * network. It then tests the network's type, subtype, connection state or roaming flag.
 */
package com.bm.ym.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络工具类
 */
public class NetUtil {

    /**
     * Gprs联网
     */
    public static boolean checkGprsNetwork(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // 无活动网络
        if (info == null) {
            return false;
        }
        int netType = info.getType();
        int netSubtype = info.getSubtype();

        // Returns true only when the active network is mobile, its subtype is UMTS, the device is
        // not roaming, and the network is connected. Other mobile subtypes, such as LTE, return
        // false.
        if (netType == ConnectivityManager.TYPE_MOBILE
                && netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
                && !mTelephony.isNetworkRoaming()) {
            result = info.isConnected();
        } else {
            result = false;
        }
        return result;
    }


    /**
     * WiFi联网
     */
    public static boolean checkWifiNetwork(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // 无活动网络
        if (info == null) {
            return false;
        }
        int netType = info.getType();
        // Only Wi-Fi counts here, so a connected mobile network returns false.
        if (netType == ConnectivityManager.TYPE_WIFI) {
            result = info.isConnected();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is called twice, and the state must be exactly CONNECTED, so
        // CONNECTING returns false.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
                .getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * 判断当前移动网络是否处于漫游状态
     *
     * @param context the Context
     * @return <code>true</code>:是 <code>false</code>:否
     */
    public static boolean isNetworkRoaming(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager leaves the result as false.
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            boolean isMobile = info != null
                    && info.getType() == ConnectivityManager.TYPE_MOBILE;
            TelephonyManager mTm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming counts only when the active network is mobile, so on Wi-Fi this returns
            // false even if telephony reports roaming.
            result = isMobile && mTm.isNetworkRoaming();
        }
        return result;
    }
}
