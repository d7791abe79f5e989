/*
 * Holds the server root addresses and the relative paths of the member, run, message and version
 * endpoints as public static strings, so request code can join BASE_URL with one of the paths.
 * None of the fields are final, so any caller can reassign them while the app runs.
 */
package com.bm.ym.app;

public class AppApi {
	public static String BASE_IMG_URL = "http://203.0.113.1/yangma";
	public static String BASE_URL = "http://203.0.113.1/yangma";

	/**
	 * 注册
	 */
	public static String REG = "/mobi/member/register";
	/**
	 * 登录
	 */
	public static String LOGIN = "/mobi/member/login";
	/**
	 * 忘记密码
	 */
	public static String FORGET_PSW = "/mobi/member/forget";
	/**
	 * 获取用户个人信息
	 */
	public static String USER_INFO = "/mobi/member/info";
	/**
	 * 获取验证码
	 */
	public static String GET_VERCODE = "/mobi/member/smsCode";
	/**
	 * 修改用户个人信息
	 */
	public static String UPDATA_USERINFO = "/mobi/member/perfect";
	/**
	 * 修改用户头像
	 */
	public static String UPDATA_AV = "/mobi/member/portrait";
	/**
	 * 获取运动数据列表
	 */
	public static String RUNING_LIST = "/mobi/run/memberList";
	/**
	 * 获取运动数据详情
	 */
	public static String RUNING_DETAILS = "/mobi/run/details";
	/**
	 * 获取运动数据排序
	 */
	public static String RANKING = "/mobi/run/ranking";
	/**
	 * 同步运动数据
	 */
	public static String UPDATA_RUNING = "/mobi/run/sync";
	/**
	 * 获取消息列表
	 */
	public static String MSG_LIST = "/mobi/msg/list";
	/**
	 * 获取最新版本信息
	 */
	public static String GET_VERSION = "/mobi/version/getMaxVersion";

}
