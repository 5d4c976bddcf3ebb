/*
 * Three log channels over android.util.Log. logger writes debug lines, SdkLogger always writes
 * info lines, and Analytics writes info lines only while its enabled flag is true. Every channel
 * passes the message through String.valueOf, so a null message logs as the text null.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import java.util.Map;

/**
 * SDK 日志：logger 用于调试输出，SdkLogger 记录调用流程，Analytics 记录统计事件（enabled 时）。
 */
public class LogUtil {
	public static final Logger logger = new Logger();

	public static class Logger {
		public void debug(String tag, String msg) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static class SdkLogger {
		public static void log(String tag, String msg) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static class Analytics {
		/**
		 * Off by default and public, so any code can switch it. CallbackHandler checks it before
		 * building its login map.
		 */
		public static boolean enabled = false;

		public static void log(String tag, String msg) {
			if (enabled) {
				Log.i(tag, String.valueOf(msg));
			}
		}

		public static void log(String tag, String event, String data) {
			if (enabled) {
				Log.i(tag, event + ": " + data);
			}
		}

		public static void log(String tag, String event, Map<String, String> params) {
			if (enabled) {
				Log.i(tag, event + ": " + params);
			}
		}

		public static void logEvent(String tag, String event, Map<String, String> params) {
			if (enabled) {
				Log.i(tag, "event " + event + ": " + params);
			}
		}
	}
}
