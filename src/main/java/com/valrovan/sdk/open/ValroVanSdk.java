/*
 * Exposes the SDK's public calls through a singleton tied to the first Activity given to
 * getInstance. Lifecycle forwards, valroVanInvokeMethod and getChannelLabel run on the caller's
 * thread and return at once. Init, login, logout, role data, exit, charge, phone verification,
 * binding and web pages go through mMainActivity.runOnUiThread, so they may finish after the
 * public method returns. Charge results are handed back to the caller on that same UI thread.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.callback.ValroVanSdkFacade;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

/**
 * Process-wide entry point that forwards every call to one ValroVanSdkFacade. Calls that may touch UI
 * are posted to the main activity's UI thread.
 */
public class ValroVanSdk {
    /**
     * Created once; later getInstance calls ignore their argument, so the facade and mMainActivity
     * stay bound to the first Activity.
     */
    private static ValroVanSdk sInstance;
    ValroVanSdkFacade mAgent;
    Activity mMainActivity;
    boolean initing = false;
    boolean initSucc = false;

    private ValroVanSdk(Activity mainActivity) {
        mAgent = new ValroVanSdkFacade(mainActivity);
        // The UI thread comes from Config.currentActivity, which the facade constructor has just
        // set to the argument.
        mMainActivity = Config.currentActivity;
    }

    /**
     * synchronized so two threads making the first call together cannot build two facades.
     */
    public static synchronized ValroVanSdk getInstance(Activity mainActivity) {

        if (sInstance == null) {
            sInstance = new ValroVanSdk(mainActivity);
        }

        return sInstance;
    }

    /**
     * 初始化
     *
     * @param activity
     * @param appInfo  AppInfo
     * @param listener OnInitListener
     */
    public void valroVanInit(final Activity activity, final AppInfo appInfo, final CallbackHandler.OnInitListener listener) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; the activity and listener are captured as passed.
        mMainActivity.runOnUiThread(() -> mAgent.init(activity, appInfo, listener));
    }

    /**
     * onCreate
     *
     * @param activity activity
     */
    public void onCreate(final Activity activity) {
        // Lifecycle forwards run synchronously on the caller's thread, which is the main thread
        // when they are called from the matching Activity callbacks.
        mAgent.onCreate(activity);
    }

    public void onStop(final Activity activity) {
        mAgent.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mAgent.onDestroy(activity);
    }

    /**
     * onResum
     *
     * @param activity activity
     */
    public void onResume(final Activity activity) {
        mAgent.onResume(activity);
    }

    /**
     * onPause
     *
     * @param activity
     */
    public void onPause(final Activity activity) {
        mAgent.onPause(activity);
    }

    public void onStart(final Activity activity) {
        mAgent.onStart(activity);
    }

    public void onRestart(final Activity activity) {
        mAgent.onRestart(activity);
    }

    /**
     * onNewIntent
     *
     * @param intent
     */
    public void onNewIntent(final Intent intent) {
        mAgent.onNewIntent(intent);
    }

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Forwarded unchanged and synchronously, like the other lifecycle hooks.
        mAgent.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * onConfigurationChanged
     *
     * @param config
     */
    public void onConfigurationChanged(final Configuration config) {
        mAgent.onConfigurationChanged(config);
    }

    public void onSaveInstanceState(final Bundle outState) {
        mAgent.onSaveInstanceState(outState);
    }

    public void valroVanLogin(final Activity activity) {
        // Login and logout report their outcome through the facade, not through a return value
        // here.
        mMainActivity.runOnUiThread(() -> mAgent.login(activity));
    }

    public void valroVanLogout(final Activity activity) {
        mMainActivity.runOnUiThread(() -> mAgent.logout(activity));
    }

    public void setRoleData(final Context context, final GameRoleBean data) {
        // The context and role bean are captured as passed and used when the UI thread runs the
        // task.
        mMainActivity.runOnUiThread(() -> mAgent.setRoleData(context, data));
    }

    /**
     * @param mainActivity
     * @param exitListener void
     * @Title: ValroVanExit
     */
    @Deprecated
    public void ValroVanExit(final Activity mainActivity, final CallbackHandler.OnExitListener exitListener) {
        // Deprecated capitalised name kept only as an alias that calls valroVanExit.
        valroVanExit(mainActivity, exitListener);
    }

    /**
     * @param mainActivity
     * @param exitListener void
     * @Title: valroVanExit
     * @Description: 退出
     */
    public void valroVanExit(final Activity mainActivity, final CallbackHandler.OnExitListener exitListener) {
        mMainActivity.runOnUiThread(() -> mAgent.exit(mainActivity, exitListener));
    }

    public void valroVanCharge(final Context context,
                            final String cp_order_id, final String cp_goodName,
                            final long cp_gold, final String cp_serverNo,
                            final String cp_roleName, final String cp_rolelevel,
                            final boolean cp_isFixed, final String cp_ext,
                            final CallbackHandler.OnChargeListener l) {
        // Shortest charge form: passes empty strings for both flag and notifyUrl.
        valroVanCharge(context, cp_order_id, cp_goodName, cp_gold, cp_serverNo, cp_roleName, cp_rolelevel, cp_isFixed,
                cp_ext, "", "", l);
    }

    /**
     * 游戏内充值接口
     *
     * @param context
     * @param cp_order_id
     * @param cp_goodName
     * @param cp_gold
     * @param cp_serverNo
     * @param cp_roleName
     * @param cp_rolelevel
     * @param cp_isFixed
     * @param cp_ext
     * @param notifyUrl
     * @param l           OnChargeListener
     */
    public void valroVanCharge(final Context context,
                            final String cp_order_id, final String cp_goodName,
                            final long cp_gold, final String cp_serverNo,
                            final String cp_roleName, final String cp_rolelevel,
                            final boolean cp_isFixed, final String cp_ext, final String notifyUrl,
                            final CallbackHandler.OnChargeListener l) {
        // Passes an empty flag and the given notifyUrl to the full overload.
        valroVanCharge(context, cp_order_id, cp_goodName, cp_gold, cp_serverNo, cp_roleName, cp_rolelevel, cp_isFixed,
                cp_ext, "", notifyUrl, l);
    }

    /**
     * 游戏内充值接口
     *
     * @param context
     * @param cp_order_id
     * @param cp_goodName
     * @param cp_gold
     * @param cp_serverNo
     * @param cp_roleName
     * @param cp_rolelevel
     * @param cp_isFixed
     * @param cp_ext
     * @param flag
     * @param notifyUrl   充值回调地址
     * @param l           OnChargeListener
     */
    public void valroVanCharge(final Context context,
                            final String cp_order_id, final String cp_goodName,
                            final long cp_gold, final String cp_serverNo,
                            final String cp_roleName, final String cp_rolelevel,
                            final boolean cp_isFixed, final String cp_ext,
                            final String flag, final String notifyUrl,
                            final CallbackHandler.OnChargeListener l) {
        // notifyUrl is handed to the facade ahead of flag, the reverse of this method's parameter
        // order. The caller's listener is wrapped so that its onSuccess and onFailure are posted
        // to the main activity's UI thread, whatever thread the facade reports from.
        mMainActivity.runOnUiThread(() -> mAgent.charge(context, cp_order_id, cp_goodName, cp_gold, cp_serverNo,
                cp_roleName, cp_rolelevel, cp_isFixed, cp_ext, notifyUrl, flag, new CallbackHandler.OnChargeListener() {

                    @Override
                    public void onSuccess(final PayResult result) {

                        // result and the code and msg below are final, so the posted lambdas
                        // deliver the values the facade reported.
                        mMainActivity.runOnUiThread(() -> l.onSuccess(result));
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        mMainActivity.runOnUiThread(() -> l.onFailure(code, msg));
                    }

                }));

    }

    public Object valroVanInvokeMethod(Activity mainActivity, String funcId, String data) {
        // Runs on the caller's thread and returns the facade's object directly; funcId and data
        // are passed on as is.
        return mAgent.invokeMethod(mainActivity, funcId, data);
    }

    public void valroVanVerifiMobile(final Context context, final CallbackHandler.OnVerifiMobileListener l) {
        mMainActivity.runOnUiThread(() -> mAgent.verifiMobile(context, l));
    }

    public void valroVanBindPhone(final Activity context) {
        mMainActivity.runOnUiThread(() -> mAgent.bindPhone(context));
    }

    /**
     * 打开网页接口
     *
     * @param activity activity
     * @param url      url
     */
    public void valrovanOpenWeb(final Activity activity, final String url) {
        mMainActivity.runOnUiThread(() -> mAgent.openH5Url(activity, url));
    }

    /**
     * 获取渠道标签
     *
     * @param activity Activity
     * @return 渠道标签
     */
    public String getChannelLabel(Activity activity) {
        // Synchronous, unlike most calls here; it is answered straight from the facade.
        return mAgent.getChannelLabel(activity);
    }

    /**
     * @hide
     */
    @Deprecated
    private String getVertifyKey() {
        // getVertifyKey and getVerifyKey both return the facade's getVertifyKey value; only the
        // name differs.
        return mAgent.getVertifyKey();
    }

    private String getVerifyKey() {
        return mAgent.getVertifyKey();
    }

    /**
     * @hide
     */
    @Deprecated
    private boolean isVertify() {
        // isVertify and isVerify both return the facade's isVertify value.
        return mAgent.isVertify();
    }

    private boolean isVerify() {
        return mAgent.isVertify();
    }

    private String getH5Url() {
        // Read directly from the facade on the caller's thread.
        return mAgent.getH5Url();
    }
}
