/*
 * Static hub through which SDK results reach the game. Login success, login failure and logout go
 * to one OnUserListener and then to SessionStore and the logs. compatCallback wraps its arguments
 * in a JSON envelope and returns whatever the compat listener answers. Config.currentAccount is
 * the state shared across calls: login sets it, and logout records it and then clears it.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.text.TextUtils;

import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.manager.SessionStore;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 回调处理类。
 */
public class CallbackHandler {

    private static final String TAG = "CallbackHandler";

    /**
     * Null until setUserListener is called, and every notifier checks for null before calling it.
     */
    private static CallbackHandler.OnUserListener userListener;

    private static CallbackHandler.ValroVanCompatListener compatListener;

    /**
     * The game's listener is notified first, then the session store records the login against
     * Config.currentActivity. That activity must already be set when login completes.
     */
    public static void onLoginSuccess(String account, String unionUid, String token) {
        if (null != userListener) {
            // Runs before Config.currentAccount is updated, so a listener that reads it still sees
            // the previous account.
            userListener.onLoginSuccess(account, unionUid, token);
        }

        // Stored so that onLogoutSuccess knows which account to record.
        Config.currentAccount = account;
        Activity activity = Config.currentActivity;
        SessionStore.getInstance(activity).onLogin(activity, account);

        LogUtil.SdkLogger.log(TAG, "onLoginSuccess");
        // The field map holding account, name and token is built and logged only when analytics
        // logging is enabled.
        if (LogUtil.Analytics.enabled) {
            Map<String, String> params = new HashMap<>();
            params.put("account", account);
            params.put("uuid", unionUid);
            params.put("login_token", token);

            LogUtil.Analytics.log(TAG, "user", params);
        }
    }

    /**
     * Failures go to the game listener and the logs only. The session store is not touched.
     */
    public static void onLoginFailure(int errorCode, String errorMsg) {
        if (null != userListener) {
            userListener.onLoginFailure(errorCode, errorMsg);
        }
        LogUtil.SdkLogger.log(TAG, "onLoginFailure");
        // This line does nothing unless Analytics.enabled is true.
        LogUtil.Analytics.log(TAG, "errorCode=" + errorCode + ", errorMsg=" + errorMsg);
    }

    public static void onLogoutSuccess() {
        if (null != userListener) {
            // The game hears about the logout even when no account is current.
            userListener.onLogout();
        }

        // Session logout is recorded only when an account is current. A null or empty
        // Config.currentAccount skips it.
        if (!TextUtils.isEmpty(Config.currentAccount)) {
            Activity activity = Config.currentActivity;
            SessionStore.getInstance(activity).onLogout(activity, Config.currentAccount);
            // Cleared after recording, so a repeated logout skips the session step.
            Config.currentAccount = null;
        }

        LogUtil.SdkLogger.log(TAG, "onLogoutSuccess");
    }

    /**
     * Wraps the arguments as {channel, interface, methodName, data} and passes the JSON string to
     * the compat listener, returning its result. Returns null when no listener is set or when
     * building or calling it throws.
     */
    public static Object compatCallback(String channel, String iface, String methodName, JSONObject data) {
        if (null != compatListener) {
            try {
                JSONObject in = new JSONObject();
                in.put("channel", channel);
                in.put("interface", iface);
                in.put("methodName", methodName);
                // On Android's JSONObject, a null data removes the key, so the envelope then has
                // no data field.
                in.put("data", data);

                // The whole envelope, including data, is logged only while analytics is enabled.
                LogUtil.Analytics.log(TAG, "compatCallback", in.toString());

                // The listener gets the envelope as a string and not as an object. Its return
                // value, null included, is returned unchanged.
                return compatListener.callback(in.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.SdkLogger.log(TAG, "compatCallback, compatListener == null");
        }

        return null;
    }

    /**
     * Each listener is a single static slot. Setting one replaces the previous one, and null turns
     * those callbacks off.
     */
    public static void setUserListener(CallbackHandler.OnUserListener listener) {
        userListener = listener;
    }

    public static void setCompatListener(CallbackHandler.ValroVanCompatListener listener) {
        compatListener = listener;
    }

    /**
     * Callback shape for the outcome of init: success, or failure with a code and a message.
     */
    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Callback shape for exit, split into a game-side exit and a channel-side exit.
     */
    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    /**
     * Callback shape for a charge: a PayResult on success, or an error code and message.
     */
    public interface OnChargeListener {
        void onSuccess(PayResult result);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * 手机号验证结果：当前登录账号是否已验证手机号。
     */
    public interface OnVerifiMobileListener {
        void onVerifiMobile(boolean verified, String mobile);
    }

    /**
     * The methods here are called from onLoginSuccess, onLoginFailure and onLogoutSuccess above.
     */
    public interface OnUserListener {
        void onLoginSuccess(String account, String unionUid, String token);

        void onLoginFailure(int errorCode, String errorMsg);

        void onLogout();
    }

    /**
     * callback receives the JSON string built in compatCallback.
     */
    public interface ValroVanCompatListener {
        Object callback(String json);
    }
}
