/*
 * Keeps the signed-in user as a Gson JSON string stored through FileSharedUtil under one key, and
 * caches the parsed bean in a static field; getUser parses lazily on first use and setUser writes
 * storage and cache together so both stay in step.
 */
package com.bm.ym.app;

import android.content.Context;
import android.text.TextUtils;

import com.bm.ym.base.util.FileSharedUtil;
import com.bm.ym.bean.UserInfoBean;
import com.google.gson.Gson;

public class AppUserInfo {
	private static UserInfoBean bean = null;
	private static String USERINFO_KEY = "USER_INFO";

	public static UserInfoBean getUser(Context context) {

		// Once a bean is cached, storage is not read again, so changes must go through setUser to
		// be seen.
		if (bean == null) {
			String str = (String) FileSharedUtil.get(context.getApplicationContext(), USERINFO_KEY, "");
			if (!TextUtils.isEmpty(str)) {
				Gson gson = new Gson();
				bean = gson.fromJson(str, UserInfoBean.class);
			} else {
				bean = null;
			}
		}
		return bean;
	}

	public static void setUser(Context context, UserInfoBean info) {
		if (info == null) {
			// Null clears the user by storing an empty string, which getUser reads back as no
			// user.
			FileSharedUtil.put(context.getApplicationContext(), USERINFO_KEY, "");
		} else {
			Gson gson = new Gson();
			String str = gson.toJson(info);
			FileSharedUtil.put(context.getApplicationContext(), USERINFO_KEY, str);
		}
		bean = info;
	}
}
