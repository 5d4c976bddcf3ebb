/*
 * Fusion-init switches held in public snake_case fields that callers may set directly. A new
 * instance has every flag false, alive 0 and every string null. The getters only read fields, and
 * the update fields have no getters.
 */
package com.valrovan.sdk.vo;

/**
 * 融合初始化的应答。openLogin 与 openPay 按功能选择由哪个 SDK 提供。
 */
public class InitResult {
	public boolean open_login;
	public boolean open_pay;
	public String login_notice;
	public boolean anti_addiction;
	public boolean vertify;
	public String vertify_key;
	public String h5_url;
	/** 在线时长上报间隔（秒），0 表示不上报 */
	public long alive;
	/** 有新版本时的更新地址，空表示不需要更新 */
	public String update_url;
	public String update_msg;
	public boolean update_force;

	public boolean isOpenLogin() {
		return open_login;
	}

	public boolean isOpenPay() {
		return open_pay;
	}

	public boolean isAntiAddiction() {
		return anti_addiction;
	}

	public boolean isVertify() {
		return vertify;
	}

	public String getLoginNotice() {
		return login_notice;
	}

	public String getVertifyKey() {
		return vertify_key;
	}

	public String getH5Url() {
		return h5_url;
	}

	public long getAlive() {
		return alive;
	}
}
