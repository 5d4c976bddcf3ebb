/*
 * Base for the official SDK screens. Layouts, ids and strings are resolved by name from the app's
 * own package with getIdentifier, and the static checkCert starts real-name verification on the
 * game's activity after a login.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.vo.UserBean;

/**
 * 官方 SDK 界面的基类：资源按名称在应用包内查找，另有实名检查、拨号与复制。
 */
public class BaseActivity extends Activity {

	public int layout(String name) {
		return getResources().getIdentifier(name, "layout", getPackageName());
	}

	public int id(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	public String string(String name) {
		// getIdentifier returns 0 for an unknown name, and getString then throws a not-found
		// exception.
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	/**
	 * 登录应答要求实名时，记下强制状态并在游戏界面上打开实名认证；否则什么也不做。
	 */
	public static void checkCert(UserBean user) {
		if (user.isNeed_cert()) {
			OfficialConfig.CertStatusStore.setForce_cert_status(user.getForce_cert());
			// Opens on the activity stored in OfficialConfig rather than the calling screen, which
			// its callers finish right after this returns.
			Activity act = OfficialConfig.activity;
			String msg = act.getString(act.getResources().getIdentifier("ln4_cert_warning_login", "string", act.getPackageName()));
			// 登录时没有试玩时限：当前时间远小于时限，且不显示剩余时间
			CertActivity.start(act, msg, 0L, Long.MAX_VALUE, user.getForce_cert() == 2, false);
		}
	}

	/** 打开拨号界面（不直接拨出） */
	protected void systemCall(String phone) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/** 复制到剪贴板 */
	protected void systemCopy(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is used as both the clip label and its content.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
	}
}
