/*
 * Holds the SDK's Chinese prompt texts as mutable static fields that callers read directly, as in
 * Language.notLoggedInMessage. getInstance lazily makes one instance, which holds no state of its
 * own because every field is static.
 */
package com.valrovan.official.common.i18n;

/**
 * 官方 SDK 的提示文字（中文）。成员都是静态的。
 */
public class Language {
	private static Language instance;

	public static String noticeTitle = "公告";
	public static String loginClosedTitle = "登录暂停";
	public static String loginClosedMessage = "登录暂未开放，请稍后再试";
	public static String payClosedTitle = "充值暂停";
	public static String payClosedMessage = "充值暂未开放，请稍后再试";
	public static String notInitializedMessage = "SDK 尚未初始化";
	public static String initFailedMessage = "初始化失败，请稍后再试";
	public static String loginCancelledMessage = "已取消登录";
	public static String payCancelledMessage = "已取消支付";
	public static String accountEmptyMessage = "请输入账号";
	public static String passwordEmptyMessage = "请输入密码";
	public static String codeEmptyMessage = "请输入验证码";
	public static String certEmptyMessage = "请输入真实姓名和身份证号";
	public static String notLoggedInMessage = "请先登录";

	public static Language getInstance() {
		if (instance == null) {
			instance = new Language();
		}
		return instance;
	}
}
