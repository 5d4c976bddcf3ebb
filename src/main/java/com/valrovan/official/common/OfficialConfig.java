/*
 * Holds process-wide static state that init and login fill in and that managers and screens read
 * directly. InitResponseListener sets initConfig and the AppConfig fields on a successful init,
 * and UserManager sets or clears currentUser.
 */
package com.valrovan.official.common;

import android.app.Activity;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.UserBean;

/**
 * 官方 SDK 的全局状态。
 */
public class OfficialConfig {
	public static Activity activity;
	public static AppInfo appInfo;
	public static String host;
	public static String language;
	public static String sourceLanguage;
	/** 是否显示悬浮窗（初始化应答 float_enabled） */
	public static boolean floatEnabled;
	/** 当前登录的用户，登出后为 null */
	public static UserBean currentUser;
	/** 初始化应答中的开关，初始化成功前为 null */
	public static InitConfig initConfig;

	public static boolean isInitialized() {
		// Among the calls seen here, only InitResponseListener.onSuccess sets initConfig, so this
		// turns true only after a successful /official/init reply.
		return initConfig != null;
	}

	/**
	 * 登录与充值的开关和公告；login_sec 为 0 时有登录记录就直接自动登录。
	 */
	public static class InitConfig {
		public boolean is_login;
		public String login_notice;
		public boolean is_pay;
		public String pay_notice;
		public int login_sec;
	}

	/**
	 * 初始化应答中的界面开关与客服联系方式。
	 */
	public static class AppConfig {
		public static boolean isAntiAddiction;
		public static boolean isGuest;
		public static boolean isValroVan;
		public static boolean isHideAllValroVan;
		public static String qq;
		public static String weixin;
		public static String phone;
		public static String txt_qq;
		public static String txt_weixin;
		public static String txt_phone;
	}

	/**
	 * 实名状态：0 充值前须先实名，1 可选实名，2 强制实名。
	 */
	public static class CertStatusStore {
		/**
		 * Written by UserManager.onLoginSuccess from the signed-in user's force_cert value.
		 */
		private static int force_cert_status;

		public static int getForce_cert_status() {
			return force_cert_status;
		}

		public static void setForce_cert_status(int status) {
			force_cert_status = status;
		}
	}
}
