/*
 * User-facing message strings in two groups. ErrorInfo has its values from class load, while
 * DefaultErrorInfo fields stay null until load() runs. All are public and non-final, so they can
 * be replaced at runtime, for instance by translated text.
 */
package com.valrovan.sdk.common;

/**
 * 提示给用户的错误文字。
 */
public class ErrorCodes {

	/**
	 * 网络请求的错误文字。
	 */
	public static class ErrorInfo {
		public static String requestError = "请求失败，请稍后重试";
		public static String responseNullError = "服务器没有返回数据";
		public static String cancelAsyncError = "请求已取消";
		public static String networkErrorTitle = "网络错误";
		public static String networkErrorMessage = "网络连接失败，请检查网络后重试";
		public static String retryText = "重试";
		public static String cancelText = "取消";
		public static String initFailedMsg = "初始化失败";
		public static String requestFailedMsg = "请求失败，打开原网址";
	}

	/**
	 * 融合 SDK 的提示文字，由 load() 在门面构造时装入。
	 */
	public static class DefaultErrorInfo {
		public static String noticeTitle;
		public static String notInitMsg;
		public static String chargeErrorMsg;
		public static String payRouteErrorMsg;
		public static String certCancelMsg;

		/**
		 * Overwrites every field on each call, so calling it again restores these defaults.
		 */
		public static void load() {
			noticeTitle = "公告";
			notInitMsg = "SDK 尚未初始化，请先初始化";
			chargeErrorMsg = "充值失败";
			payRouteErrorMsg = "没有可用的支付方式";
			certCancelMsg = "未完成实名认证，无法充值";
		}
	}
}
