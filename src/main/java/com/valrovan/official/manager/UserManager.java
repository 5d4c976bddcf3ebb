/*
 * Keeps login records as a JSON array of UserBean in the "ln_official_user" preferences, newest
 * first and one per account. Every account request goes through postUser with a
 * UserResponseListener. When signIn is set, onLoginSuccess saves the record, sets currentUser and
 * cert status, and reports to CallbackHelper before the caller's callback runs. sendCode and
 * logout use PlainResponseListener instead.
 */
package com.valrovan.official.manager;

import android.app.Activity;
import android.provider.Settings;

import com.google.gson.Gson;
import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.PreferenceStore;
import com.valrovan.sdk.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 账号：注册、登录、游客、自动登录、登出、验证码、重置密码，以及本地登录记录（最近的在前）。
 */
public class UserManager {
	private static final String PREF_NAME = "ln_official_user";
	private static final String KEY_RECORDS = "login_records";
	private static final String KEY_DEVICE = "device_id";
	private static UserManager instance;

	public static synchronized UserManager getInstance(Activity act) {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * A new PreferenceStore on each call, so records are read again every time and nothing is
	 * cached here.
	 */
	private PreferenceStore store(Activity act) {
		return new PreferenceStore(act, PREF_NAME);
	}

	public boolean hasLoginRecord(Activity act) {
		return !getLoginRecords(act).isEmpty();
	}

	public UserBean getLastUser(Activity act) {
		List<UserBean> records = getLoginRecords(act);
		return records.isEmpty() ? null : records.get(0);
	}

	public List<UserBean> getLoginRecords(Activity act) {
		List<UserBean> records = new ArrayList<UserBean>();
		// With nothing saved, the empty string gives an empty list, which hasLoginRecord and
		// getLastUser rely on.
		String json = store(act).getString(KEY_RECORDS, "");
		if (!TextUtil.isEmpty(json)) {
			records.addAll(Arrays.asList(new Gson().fromJson(json, UserBean[].class)));
		}
		return records;
	}

	private void saveRecord(Activity act, UserBean user) {
		List<UserBean> records = getLoginRecords(act);
		for (Iterator<UserBean> it = records.iterator(); it.hasNext();) {
			// Drops any entry with the same account; for example, records [b, a, c] and a new
			// login as a give [a, b, c]. user.getAccount() must be non-null.
			if (user.getAccount().equals(it.next().getAccount())) {
				it.remove();
			}
		}
		// Inserted at index 0 so the newest login is what getLastUser returns.
		records.add(0, user);
		store(act).putString(KEY_RECORDS, new Gson().toJson(records));
	}

	/**
	 * 每次登录成功：保存记录、设为当前用户、记下实名状态、通知登录回调（注册时再通知注册回调）。
	 */
	void onLoginSuccess(Activity act, UserBean user, boolean register) {
		saveRecord(act, user);
		OfficialConfig.currentUser = user;
		OfficialConfig.CertStatusStore.setForce_cert_status(user.getForce_cert());
		CallbackHelper.onLoginSuccess(user.getAccount(), user.getUnion_uid(), user.getToken());
		if (register) {
			JSONObject attrs = new JSONObject();
			try {
				attrs.put("account", user.getAccount());
				attrs.put("mobile", user.getMobile());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CallbackHelper.onRegister(user.getUnion_uid(), attrs);
		}
	}

	private void postUser(Activity act, BaseRequest request, ResultCallback<UserBean> callback, boolean signIn,
			boolean register) {
		new OkHttpAsyncTask<UserResponse>(new UserResponseListener(act, callback, signIn, register), UserResponse.class,
				act).execute(request);
	}

	private static BaseRequest request(String path) {
		return new BaseRequest(OfficialConfig.host + path);
	}

	public void login(Activity act, UserBean user, ResultCallback<UserBean> callback) {
		postUser(act, request("/official/login").put("account", user.getAccount()).put("password", user.getPassword()),
				callback, true, false);
	}

	/**
	 * 手机注册：code 为短信验证码。
	 */
	public void register(Activity act, UserBean user, String code, ResultCallback<UserBean> callback) {
		// Both flags are true, so a successful register also logs in and fires onRegister.
		postUser(act, request("/official/register").put("account", user.getAccount())
				.put("password", user.getPassword()).put("code", code), callback, true, true);
	}

	public void guestLogin(Activity act, ResultCallback<UserBean> callback) {
		postUser(act, request("/official/guest").put("device", deviceId(act)), callback, true, false);
	}

	/**
	 * 游客按设备识别：用 ANDROID_ID；取不到时用首次生成并保存的随机编号。
	 */
	private String deviceId(Activity act) {
		String device = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The fallback UUID is saved on first use, so a device without ANDROID_ID keeps the same
		// guest id across launches.
		if (TextUtil.isEmpty(device)) {
			device = store(act).getString(KEY_DEVICE, "");
			if (TextUtil.isEmpty(device)) {
				device = UUID.randomUUID().toString();
				store(act).putString(KEY_DEVICE, device);
			}
		}
		return device;
	}

	public void autoLogin(Activity act, UserBean user, ResultCallback<UserBean> callback) {
		postUser(act, request("/official/auto_login").put("account", user.getAccount()).put("token", user.getToken()),
				callback, true, false);
	}

	public void logout(Activity act, UserBean user) {
		// Cleared before the request, so the user is logged out locally whatever the reply; with a
		// null user no request is sent.
		OfficialConfig.currentUser = null;
		if (user != null) {
			new OkHttpAsyncTask<BaseResponse>(new PlainResponseListener(null),
					BaseResponse.class, act, false)
					.execute(request("/official/logout").put("account", user.getAccount()).put("token", user.getToken()));
		}
	}

	/**
	 * type："register" 注册，"reset" 重置密码。
	 */
	public void sendCode(Activity act, String phone, String type, ResultCallback<Object> callback) {
		// MobileRegistActivity passes "register" as type; no data beyond success reaches the
		// callback.
		new OkHttpAsyncTask<BaseResponse>(new PlainResponseListener(callback),
				BaseResponse.class, act)
				.execute(request("/official/sms_code").put("phone", phone).put("type", type));
	}

	/**
	 * 只重置密码，不算登录：调用方随后用新密码登录。
	 */
	public void resetPassword(Activity act, String account, String code, String password,
			ResultCallback<UserBean> callback) {
		// signIn is false, so the reply saves no record and leaves currentUser unchanged.
		postUser(act, request("/official/reset_password").put("account", account).put("code", code)
				.put("password", password), callback, false, false);
	}
}
