/*
 * check compares the four location and storage permissions against the activity and reports one
 * granted-or-denied answer on EventBus. When some are missing, it adds a headless RequestFragment
 * that carries only those permissions. The fragment requests them in onCreate, reduces the results
 * to one verdict, posts it through the shared post method, then removes itself. Its tag also acts
 * as a lock within each FragmentManager, so repeated checks do not stack requests.
 */
package com.bm.ym.base.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.bm.ym.bean.PermissionsBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请应用的危险权限（定位：地图；存储：相册、头像、更新），结果以一个 PermissionsBean 经 EventBus 发出。
 * 已全部授权时立即（同步）发出；否则由一个无界面的 Fragment 申请并接收结果，之后移除它。
 */
public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";
    /**
     * All four are judged together, so refusing any one of them makes the whole result false.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static PermissionsUtil instance;

    public static synchronized PermissionsUtil getInstance() {
        if (instance == null) {
            instance = new PermissionsUtil();
        }
        return instance;
    }

    public void check(FragmentActivity activity) {
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only the missing permissions are passed on, so the system dialog asks just for what
            // still needs granting.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            post(true);
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // 同一页面已在申请时，等那次的结果
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        // Passed through arguments, so the list survives when the fragment is recreated.
        args.putStringArray("permissions", denied.toArray(new String[0]));
        fragment.setArguments(args);
        // commitAllowingStateLoss lets check run after onSaveInstanceState without throwing; the
        // fragment has no view, so it is added by tag alone.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Each call posts a new PermissionsBean; is_permissions true means every requested permission
     * was granted.
     */
    private static void post(boolean granted) {
        PermissionsBean bean = new PermissionsBean();
        bean.setIs_permissions(granted);
        EventBus.getDefault().post(bean);
    }

    /**
     * 无界面 Fragment：创建时申请权限，收到结果后发出并移除自己
     */
    public static class RequestFragment extends Fragment {
        /**
         * Results that arrive with any other request code are ignored.
         */
        private static final int REQUEST_CODE = 100;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 页面重建时申请已经发出，不再重复
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // 申请被打断时 grantResults 为空，按拒绝处理
            boolean granted = grantResults.length > 0;
            // Every result must be PERMISSION_GRANTED; e.g. location granted but storage denied
            // gives false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            post(granted);
            // getFragmentManager() is null once the fragment is detached, and then there is
            // nothing to remove it from.
            if (getFragmentManager() != null) {
                // Removal frees the tag, so a later check can start a new request.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
