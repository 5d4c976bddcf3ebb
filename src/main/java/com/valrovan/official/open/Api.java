/*
 * Singleton facade for the game. getInstance lazily creates one instance under the class lock, and
 * every method forwards its arguments unchanged to the single ApiAgent that instance holds. The
 * lifecycle methods mirror the Activity callbacks of the same names, so each one only passes along
 * the Activity or Intent it receives.
 */
package com.valrovan.official.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.official.api.ApiAgent;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;

/**
 * 官方 SDK 的对外入口：每个调用转给同一个 ApiAgent 里做同一件事的方法。
 */
public class Api {
	private static Api instance;
	/**
	 * Created together with the instance, so every call through getInstance shares the same agent
	 * and its state.
	 */
	private final ApiAgent mAgent = new ApiAgent();

	/**
	 * Synchronized so that concurrent first calls still create only one instance, and therefore
	 * only one ApiAgent.
	 */
	public static synchronized Api getInstance() {
		if (instance == null) {
			instance = new Api();
		}
		return instance;
	}

	public void valroVanInit(Activity act, AppInfo info, CallbackHelper.OnInitListener listener) {
		mAgent.init(act, info, listener);
	}

	public void valroVanLogin(Activity act) {
		mAgent.login(act);
	}

	public void valroVanLogout(Activity act) {
		mAgent.logout(act);
	}

	public void ValroVanExit(Activity act, CallbackHelper.OnExitListener listener) {
		mAgent.exit(act, listener);
	}

	public void setRoleData(Context ctx, GameRoleBean role) {
		mAgent.updateRole(ctx, role);
	}

	/**
	 * The charge arguments reach ApiAgent.pay in the same order, with no checks here. The listener
	 * is handed along rather than stored in CallbackHelper.
	 */
	public void valroVanCharge(Context ctx, String orderId, String goodName, long gold, String serverNo, String roleName,
			String roleLevel, boolean isFixed, String ext, CallbackHelper.OnChargeListener listener) {
		mAgent.pay(ctx, orderId, goodName, gold, serverNo, roleName, roleLevel, isFixed, ext, listener);
	}

	public void onCreate(Activity act) {
		mAgent.onCreate(act);
	}

	public void onStop(Activity act) {
		mAgent.onStop(act);
	}

	public void onDestroy(Activity act) {
		mAgent.onDestroy(act);
	}

	public void onResume(Activity act) {
		mAgent.onResume(act);
	}

	public void onPause(Activity act) {
		mAgent.onPause(act);
	}

	public void onStart(Activity act) {
		mAgent.onStart(act);
	}

	public void onRestart(Activity act) {
		mAgent.onRestart(act);
	}

	public void onNewIntent(Intent intent) {
		mAgent.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mAgent.onActivityResult(requestCode, resultCode, data);
	}
}
