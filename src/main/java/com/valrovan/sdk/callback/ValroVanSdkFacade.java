/*
 * Bridges a game's lifecycle, login, role, payment and named-method calls to one or two
 * BasePlatform instances. The constructor reads asset property files into the shared props and
 * into Config. Whether both channel.properties and ln_version.properties load decides repackaged
 * mode, which is static and applies to every later call. In plain mode each call goes to the
 * valrovan platform. In repackaged mode most lifecycle events reach both platforms, init runs
 * through InitManager and InitCallback, and a charge creates a server order that ChargeCallback
 * then routes by check_pay and the openLogin and openPay flags.
 */
package com.valrovan.sdk.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.BasePlatform;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.common.ErrorCodes;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.exception.SdkError;
import com.valrovan.sdk.manager.InitManager;
import com.valrovan.sdk.manager.LoginGuard;
import com.valrovan.sdk.manager.OnlineTimer;
import com.valrovan.sdk.manager.OrderManager;
import com.valrovan.sdk.manager.RoleReporter;
import com.valrovan.sdk.manager.SessionStore;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.PlatformCreater;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PermissionHelper;
import com.valrovan.sdk.util.SdkUtil;
import com.valrovan.sdk.util.TextUtil;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards each game call to the valrovan SDK alone or, in repackaged mode, also or only to the
 * third-party SDK, choosing by the init result's openLogin and openPay flags where the two differ.
 */
public class ValroVanSdkFacade {

    /**
     * Log tag for every SdkLogger and Analytics call here; the getChannelParm branch of
     * invokeMethod also reads it through the class name.
     */
    private static final String TAG = "ValroVanSdk";
    /**
     * Set only in onCreate, when both the device and the app target are at least API 24. It then
     * decides three things: whether onStart goes through PermissionHelper or starts InitManager
     * directly, whether permission results reach the helper, and whether onDestroy releases it.
     */
    private boolean usesPermissionHelper;
    /**
     * 乐牛SDK
     */
    BasePlatform valrovanPlatform;
    /**
     * 第三方SDK
     */
    BasePlatform thirdPartyPlatform;

    /**
     * Static, so the most recently constructed facade decides the mode for isRepackaged() and for
     * every instance. It is true only when both channel.properties and ln_version.properties were
     * read without an IOException.
     */
    private static boolean isRepackage = false;
    /**
     * 乐牛SDK的初始化
     */
    volatile boolean valrovanLoginReady = false;
    /**
     * 第三方SDK的初始化
     */
    volatile boolean thirdPartyLoginReady = false;
    /**
     * 乐牛SDK是否需要初始化
     */
    private volatile boolean valrovanInitPending = true;
    /**
     * 第三方SDK是否需要初始化
     */
    private volatile boolean thirdPartyInitPending = true;
    /**
     * Last role passed to setRoleData; charge takes the role id from it, and uses an empty id when
     * no role has been set yet.
     */
    private GameRoleBean roleBean ;
    /**
     * 当前Activity
     */
    Activity currentActivity;

    /**
     * Shared key-value store. The constructor fills it from asset files, plain-mode init adds the
     * app id and key, and it is handed to each platform init and to SessionStore. The
     * getChannelParm method call reloads channel.properties into it.
     */
    Properties props = new Properties();

    /**
     * Server id cached from the last non-null role; charge prefers it over its own serverNo
     * argument unless it is blank after trimming.
     */
    private String serverId = "";

    /**
     * 运行app的targetSdkVersion版本
     */
    private int targetSdkVersion = Build.VERSION_CODES.M;
    /**
     * 构造方法
     */
    public ValroVanSdkFacade(Activity activity) {
        SessionStore.getInstance(activity);
        // Config.currentActivity is set here and again in init. onNewIntent, onActivityResult and
        // onRequestPermissionsResult use it to reach SessionStore, since they get no activity.
        Config.currentActivity = activity;
        currentActivity = activity;
        try {
            // Both assets load into the same props, so a key found in both files keeps the
            // ln_version.properties value. If either open or load throws, the mode falls back to
            // plain, though any keys already read from channel.properties stay in props.
            InputStream in = activity.getAssets().open("channel.properties");
            props.load(in);
            in.close();
            InputStream is = activity.getAssets().open("ln_version.properties");
            props.load(is);
            is.close();
            isRepackage = true;
        } catch (IOException e) {
            e.printStackTrace();
            isRepackage = false;
        }
        // A patch version that is neither empty nor base loads the patch resources'
        // ln_version.properties on top, replacing same-named keys. A failure here is only printed
        // and leaves the mode unchanged.
        String patchVer = LnPatchContext.getVersion();
        if(!"".equals(patchVer)&&!"base".equals(patchVer) ){
            try {
                InputStream is = LnPatchContext.getResources(activity).getAssets().open("ln_version.properties");
                props.load(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // ln_fusion_ver is replaced by what SettingResolver returns for the loaded value, before
        // Config copies it below.
        props.put("ln_fusion_ver",SettingResolver.resolveValue(activity,props.getProperty("ln_fusion_ver", "")));
        // Missing keys fall back to defaults: host "cn", channel "valrovan", the rest empty.
        Config.host = props.getProperty("ln_host", "cn");
        Config.language = props.getProperty("ln_lang", "");
        Config.channel = props.getProperty("ln_channel", "valrovan");
        Config.source = props.getProperty("ln_source", "");
        Config.fusionAppKey = props.getProperty("ln_fusion_appkey", "");
        Config.fusionAppId = props.getProperty("ln_fusion_appid", "");
        Config.fusionVer = props.getProperty("ln_fusion_ver", "");
        Config.fusionAdVer = props.getProperty("ln_fusion_ad_ver", "");
        Config.verGame = props.getProperty("ln_ver_game", "");
        Config.verFusion = props.getProperty("ln_ver_fusion", "");
        Config.verOfficial = props.getProperty("ln_ver_official", "");
        Config.verPush = props.getProperty("ln_ver_push", "");
        Config.verChannel = props.getProperty("ln_ver_channel", "");
        // Date and time are joined with no separator, so date D and time T give DT. Only
        // patchDateTime is trimmed, so surrounding whitespace stays in packageDateTime.
        Config.packageDateTime = String.format("%s%s", props.getProperty("ln_ver_package_date", ""), props.getProperty("ln_ver_package_time", ""));
        Config.patchDateTime = String.format("%s%s", props.getProperty("ln_ver_patch_date", ""), props.getProperty("ln_ver_patch_time", "")).trim();
        Config.sourceMd5 = props.getProperty("ln_source_md5", "");
        // The notInitMsg, chargeErrorMsg, noticeTitle and payRouteErrorMsg texts read later come
        // from ErrorCodes.DefaultErrorInfo, loaded here before any platform exists.
        ErrorCodes.DefaultErrorInfo.load();
        // The valrovan platform always exists, while the third-party one is created only in
        // repackaged mode. Every use of thirdPartyPlatform below is guarded by isRepackage or sits
        // in a callback that only repackaged code creates.
        valrovanPlatform = PlatformCreater.createDefaultPlatform();
        if (isRepackage) {
            thirdPartyPlatform = PlatformCreater.createPlatform();
        }
    }

    /**
     * Reports the static mode set by the most recent constructor call.
     */
    public static boolean isRepackaged() {
        return isRepackage;
    }

    /**
     * @param activity
     * @param appInfo  初始化sdk
     */
    public void init(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener onInitListener) {
        LogUtil.SdkLogger.log(TAG, "valroVanInit");
        Config.currentActivity = activity;
        // In repackaged mode appInfo is not read: InitManager fetches the init result and
        // InitCallback picks the platforms to initialize. In plain mode the game's app id and
        // secret go into props, ln_fusion_ver is cleared, and valrovan initializes with the game's
        // own listener.
        if (isRepackage) {
            InitManager.getInstance(activity).init(activity, new InitCallback(activity, onInitListener));
        } else {
            props.put("ln_appid", appInfo.getAppId());
            props.put("ln_appkey", appInfo.getAppSeceret());
            props.put("ln_fusion_ver", "");
            valrovanPlatform.init(activity, props, onInitListener);
        }
        // SessionStore receives props after the branch, so in plain mode it already sees the app
        // id and key just added.
        SessionStore.getInstance(activity).init(activity, props);
    }

    /**
     * Same as init, except that InitManager shows loading UI and Config.currentActivity is not
     * updated. login calls it with a null appInfo, which works because login reaches it only in
     * repackaged mode, where appInfo is never read.
     */
    private void initWithLoadingUi(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener onInitListener) {
        LogUtil.SdkLogger.log(TAG, "valroVanInitWithLoadingUi");
        if (isRepackage) {
            InitManager.getInstance(activity).initWithLoadingUi(activity, new InitCallback(activity, onInitListener));
        } else {
            props.put("ln_appid", appInfo.getAppId());
            props.put("ln_appkey", appInfo.getAppSeceret());
            props.put("ln_fusion_ver", "");
            valrovanPlatform.init(activity, props, onInitListener);
        }
        SessionStore.getInstance(activity).init(activity, props);
    }

    public void onCreate(Activity activity) {
        try {
            // targetSdkVersion keeps its default of API 23 if the package lookup fails.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            targetSdkVersion = applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both the running device and the app's target must be API 24 or higher. For example,
        // target 23 on an API 30 device skips the helper, so onStart calls InitManager.start
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && targetSdkVersion >= Build.VERSION_CODES.N){
            PermissionHelper permissionHelper = PermissionHelper.getInstance();
            permissionHelper.setup(activity, true, false);
            usesPermissionHelper = true;
        }

        LogUtil.SdkLogger.log(TAG, "onCreate");
        // Repackaged mode feeds each lifecycle event to the valrovan platform first and then to
        // the third-party one; plain mode feeds only valrovan. The lifecycle methods below keep
        // this order.
        if (isRepackage) {
            valrovanPlatform.onCreate(activity);
            thirdPartyPlatform.onCreate(activity);
        } else {
            valrovanPlatform.onCreate(activity);
        }
        SessionStore.getInstance(activity).onCreate(activity);
        Config.attach(activity);
    }

    public void onStop(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "onStop");
        if (isRepackage) {
            valrovanPlatform.onStop(activity);
            thirdPartyPlatform.onStop(activity);
        } else {
            valrovanPlatform.onStop(activity);
        }
        // Stopping every pending HTTP task and pausing the online timer here pairs with
        // OnlineTimer.resume in onStart.
        OkHttpAsyncTask.stopAllHttpTask();
        OnlineTimer.pause();

        SessionStore.getInstance(activity).onStop(activity);
    }

    public void onDestroy(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "onDestroy");
        // The session is cleared before either platform is torn down. SessionStore receives
        // onDestroy before release, and Config is detached last.
        Config.session = null;
        if (isRepackage) {
            valrovanPlatform.onDestroy(activity);
            thirdPartyPlatform.onDestroy(activity);
        } else {
            valrovanPlatform.onDestroy(activity);
        }
        OnlineTimer.stop();
        SessionStore.getInstance(activity).onDestroy(activity);
        SessionStore.getInstance(activity).release(activity);
        // Released only when onCreate set the helper up.
        if(usesPermissionHelper){
            PermissionHelper permissionHelper = PermissionHelper.getInstance();
            permissionHelper.release();
        }

        Config.detach(activity);
    }

    public void onResume(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "onResume");
        if (isRepackage) {
            valrovanPlatform.onResume(activity);
            thirdPartyPlatform.onResume(activity);
        } else {
            valrovanPlatform.onResume(activity);
        }
        SessionStore.getInstance(activity).onResume(activity);
    }

    public void onPause(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "onPause");
        if (isRepackage) {
            valrovanPlatform.onPause(activity);
            thirdPartyPlatform.onPause(activity);
        } else {
            valrovanPlatform.onPause(activity);
        }
        SessionStore.getInstance(activity).onPause(activity);
    }

    public void onStart(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "onStart");
        if(usesPermissionHelper){
            // With the helper, startup goes through a permission request with an empty list and
            // PermissionResultListener; without it InitManager.start runs at once. Either way this
            // happens before the platforms see onStart.
            PermissionHelper.getInstance().requestPermissionsSafely(new String[]{}
            , new PermissionResultListener(this,activity));
        }else {
            InitManager.getInstance(activity).start(activity);
        }
        if (isRepackage) {
            valrovanPlatform.onStart(activity);
            thirdPartyPlatform.onStart(activity);
        } else {
            valrovanPlatform.onStart(activity);
        }
        // Resumes the timer paused in onStop.
        OnlineTimer.resume();

        SessionStore.getInstance(activity).onStart(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "onRestart");
        if (isRepackage) {
            valrovanPlatform.onRestart(activity);
            thirdPartyPlatform.onRestart(activity);
        } else {
            valrovanPlatform.onRestart(activity);
        }
        SessionStore.getInstance(activity).onRestart(activity);
    }

    public void onNewIntent(Intent intent) {
        LogUtil.SdkLogger.log(TAG, "onNewIntent");
        if (isRepackage) {
            valrovanPlatform.onNewIntent(intent);
            thirdPartyPlatform.onNewIntent(intent);
        } else {
            valrovanPlatform.onNewIntent(intent);
        }
        // No activity is passed in, so SessionStore is reached through Config.currentActivity,
        // which the constructor and init set.
        SessionStore.getInstance(Config.currentActivity).onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.SdkLogger.log(TAG, "onActivityResult");
        if (isRepackage) {
            valrovanPlatform.onActivityResult(requestCode, resultCode, data);
            thirdPartyPlatform.onActivityResult(requestCode, resultCode, data);
        } else {
            valrovanPlatform.onActivityResult(requestCode, resultCode, data);
        }
        SessionStore.getInstance(Config.currentActivity).onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        LogUtil.SdkLogger.log(TAG, "onRequestPermissionsResult");
        if (isRepackage) {
            valrovanPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
            thirdPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            valrovanPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Helper results are dispatched only after both platforms have seen the callback, and
        // before SessionStore does.
        if(usesPermissionHelper){
            PermissionHelper permissionHelper = PermissionHelper.getInstance();
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }

        SessionStore.getInstance(Config.currentActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {

        // Only the third-party platform receives configuration changes and saved state, so in
        // plain mode these two methods do nothing.
        if (isRepackage) {
            thirdPartyPlatform.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (isRepackage) {
            thirdPartyPlatform.onSaveInstanceState(outState);
        }
    }

    public void login(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "valroVanLogin");
        // Not repackaged: always log straight into valrovan. Repackaged: login goes ahead only once
        // Config is initialized and each SDK is either no longer pending or ready; otherwise init
        // is rerun with a loading UI and LoginInitListener gets the result.
        if ((Config.isInitialized() && (!this.valrovanInitPending || this.valrovanLoginReady) && (!this.thirdPartyInitPending || this.thirdPartyLoginReady)) || !isRepackage) {
            if (isRepackage) {
                // LoginGuard can refuse the attempt, in which case neither the notice nor any
                // login happens.
                if (LoginGuard.getInstance().canLogin(activity)) {
                    showLoginNotice(activity);
                }
            } else {
                valrovanPlatform.login(activity);
            }
        } else {
            // appInfo may be null here because this branch is reached only in repackaged mode.
            // LoginInitListener is given this facade and the activity.
            initWithLoadingUi(activity, null, new LoginInitListener(this, activity));
        }
    }

    /**
     * @param activity
     * @function 显示登陆提示说明
     */
    private void showLoginNotice(final Activity activity) {
        // A non-empty login notice is shown first, and login is left to NoticeCloseListener. With
        // no notice, openLogin picks the third-party platform when true and valrovan when false.
        if (!TextUtil.isEmpty(Config.initResult.getLoginNotice())) {
            FusionNoticeDialogActivity.showNoticeDialog(activity,
                    ErrorCodes.DefaultErrorInfo.noticeTitle, Config.initResult.getLoginNotice(), new NoticeCloseListener(this, activity));
        } else if (Config.initResult.isOpenLogin()) {
            thirdPartyPlatform.login(activity);
        } else {
            valrovanPlatform.login(activity);
        }
    }

    public void logout(Activity activity) {
        LogUtil.SdkLogger.log(TAG, "valroVanLogout");
        // Repackaged but not yet initialized: nothing happens, and the session and timer are left
        // as they are.
        if (!isRepackage || Config.isInitialized()) {
            // openLogin picks the platform that logs out, the same flag that showLoginNotice uses
            // to pick the platform that logs in.
            if (isRepackage && Config.initResult.isOpenLogin()) {
                thirdPartyPlatform.logout(activity);
            } else {
                valrovanPlatform.logout(activity);
            }
            /**
             * 登出时，session清空
             */
            Config.session = null;
            OnlineTimer.stop();
        }
    }

    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        LogUtil.SdkLogger.log(TAG, "setRoleData, type = " + gameRoleBean.getType());
        // serverId is cached for charge, which prefers it over its own serverNo argument.
        if(gameRoleBean!=null) serverId = gameRoleBean.getServer_id();
        roleBean = gameRoleBean;
        // Repackaged without an init result reports a login failure with code -104 and skips both
        // the reporting and the role event.
        if(Config.initResult == null && isRepackage){
            CallbackHandler.onLoginFailure(-104,ErrorCodes.DefaultErrorInfo.notInitMsg);
        } else {
            if (isRepackage) {
                // In repackaged mode the role goes to RoleReporter and to the third-party platform
                // only; the valrovan platform does not receive it.
                RoleReporter.getInstance().report(context, gameRoleBean, null);
                thirdPartyPlatform.setRoleData(context, gameRoleBean);
                // Type "3" starts the online timer with the init result's alive value, and the
                // cast requires the context to be an Activity.
                if ("3".equals(gameRoleBean.getType())) {
                    OnlineTimer.start((Activity) context, Config.initResult.getAlive(), new OnlineTimeListener(this, context, gameRoleBean));
                }
            } else {
                valrovanPlatform.setRoleData(context, gameRoleBean);
            }
            // Both modes end by passing the role to SessionStore as a JSON event, again casting
            // the context to Activity. A JSON or cast error is printed and the event dropped.
            JSONObject logJsonObject = new JSONObject();
            try {
                logJsonObject.put("event", gameRoleBean.getType());
                logJsonObject.put("roleid", gameRoleBean.getRoleid());
                logJsonObject.put("level", gameRoleBean.getLevel());
                logJsonObject.put("server_id", gameRoleBean.getServer_id());
                logJsonObject.put("roleCreateTime", gameRoleBean.getRoleCreateTime());
                logJsonObject.put("ext", gameRoleBean.getExt());// 扩展字段
                SessionStore.getInstance(context).onRoleEvent((Activity) context, logJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an anti-addiction dialog on the activity kept by the constructor. It cannot be
     * cancelled by back or an outside touch, so its one button, handled by
     * ExitDialogClickListener, is the only way to close it.
     */
    void showAntiAddictionDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle("防沉迷系统");
        builder.setMessage(content);
        builder.setPositiveButton("下线", new ExitDialogClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void exit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        LogUtil.SdkLogger.log(TAG, "ValroVanExit");
        // Repackaged exit always goes to the third-party platform, whatever openLogin and openPay
        // say.
        if (isRepackage) {
            thirdPartyPlatform.exit(activity, onExitListener);
        } else {
            valrovanPlatform.exit(activity, onExitListener);
        }
    }

    public void charge(Context context, String orderId, String goodName, long amount,
                       String serverNo, String roleName, String roleLevel, boolean isFixed,
                       String extension, String notifyUrl, String flag,
                       CallbackHandler.OnChargeListener listener) {
        LogUtil.SdkLogger.log(TAG, "valrovanCharge");
        // Every argument is copied as a string into this map for the analytics charge event; the
        // order itself does not use the map.
        Map<String, String> mapParameter = new HashMap<String, String>();
        mapParameter.put("orderId", orderId);
        mapParameter.put("goodName", goodName);
        mapParameter.put("amount", String.valueOf(amount));
        mapParameter.put("serverNo", serverNo);
        mapParameter.put("roleName", roleName);
        mapParameter.put("roleLevel", roleLevel);
        mapParameter.put("isFixed", String.valueOf(isFixed));
        mapParameter.put("extension", extension);
        mapParameter.put("notifyUrl", notifyUrl);
        mapParameter.put("flag", flag);
        LogUtil.Analytics.logEvent(TAG, "charge", mapParameter);
        LogUtil.SdkLogger.log(TAG, "" + mapParameter);
        LogUtil.SdkLogger.log(TAG, "" + amount);
        // Repackaged with no init result fails at once with -104, through the listener when one
        // was given.
        if(Config.initResult == null && isRepackage){
            if(listener!= null) listener.onFailure(-104,ErrorCodes.DefaultErrorInfo.notInitMsg);
            LogUtil.SdkLogger.log(TAG, "FusionSdkContext.initResult == null && mIsRepackage");
        } else if (isRepackage) {
            try {// 仅在Activity上下文中下单
                // In repackaged mode an order is placed only for an Activity context; any other
                // context returns without calling the listener.
                if (context instanceof Activity) {
                    String game_role_id;
                    String server_id;
                    // For example, a role whose server id is a single space trims to blank, so the
                    // serverNo from this call is used. A role with server id s1 wins over any
                    // serverNo.
                    if (this.serverId != null && !"".equals(this.serverId.trim())) {
                        server_id = this.serverId;
                    } else {
                        server_id = serverNo;
                    }
                    if (roleBean == null) {
                        game_role_id = "";
                    } else {
                        game_role_id = roleBean.getRoleid();
                    }
                    // The third-party platform's channel ad version goes with the order on both
                    // paths below.
                    String currentCp = thirdPartyPlatform.getChannelAdver();
                    Log.e("pipa", "channel"+ currentCp);
                    // When the force-cert status is 0 and anti-addiction is on, the order waits
                    // for real-name certification. CertChargeCallback keeps every argument, and
                    // CertActivity starts with the current Unix time in seconds and Config's cert
                    // message and expiry.
                    if (OfficialConfig.CertStatusStore.getForce_cert_status() == 0 && Config.initResult.isAntiAddiction()) {
                        CertResult.setCertCallback(new CertChargeCallback(this,
                                        context,
                                        amount,
                                        extension,
                                        roleLevel,
                                        orderId,
                                        goodName,
                                        game_role_id,
                                        roleName,
                                        server_id,
                                        notifyUrl,
                                        flag,
                                        serverNo,
                                        isFixed,
                                        listener,
                            currentCp));
                        CertActivity.start(context, Config.certMsg, System.currentTimeMillis() / 1000, Config.certExpireTime, false, true);
                    } else {
                        // Otherwise the server order is created now, and ChargeCallback routes
                        // payment once the order response arrives. Config.orderExtra is passed
                        // along with it.
                        OrderManager.getInstance(context).createOrder(
                                context,
                                amount,
                                extension,
                                roleLevel,
                                orderId,
                                goodName,
                                game_role_id,
                                roleName,
                                server_id,
                                notifyUrl,
                                flag,
                                new ChargeCallback(context, orderId, goodName,
                                        amount, serverNo, roleName, roleLevel, isFixed,
                                        extension, listener),
                                Config.orderExtra,
                                currentCp);
                    }
                }
            } catch (Exception e) {
                // Any exception while preparing the order becomes error -106 with the charge error
                // message, and the listener receives that code and message. The detail string
                // lists all the arguments.
                e.printStackTrace();
                SdkError error = new SdkError(-106, ErrorCodes.DefaultErrorInfo.chargeErrorMsg,
                        "valroVanCharge, orderId = " + orderId + ", goodName = " + goodName + ", amount = " + amount +
                                ", serverNo = " + serverNo + ", roleName = " + roleName + ", roleLevel = " + roleLevel +
                                ", isFixed = " + isFixed + ", extendsion = " + extension + ", notifyUrl = " + notifyUrl,
                        e);
                if (listener != null) {
                    listener.onFailure(error.getCode(), error.getMessage());
                }
            }

        } else {
            // Plain mode builds the pay JSON itself: null strings become empty, the amount is
            // written both as cp_amount and as gold, and the order id both as cp_orderId and as
            // order_id.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jsonObject.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jsonObject.addProperty("cp_amount", amount);
            jsonObject.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            jsonObject.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jsonObject.addProperty("cp_rolelevel", roleLevel == null ? "" : roleLevel);
            jsonObject.addProperty("cp_isFixed", isFixed);
            jsonObject.addProperty("gold", amount);
            jsonObject.addProperty("ext", extension == null ? "" : extension);
            jsonObject.addProperty("order_id", orderId == null ? "" : orderId);
            valrovanPlatform.orderAndPay(context, jsonObject, listener);
        }
    }

    /**
     * Dispatches by method name. Seven names are answered here and never reach SessionStore or a
     * platform: getChannelLabel, getVertifyKey, isVertify, getH5Url, isNotchScreen, isEmulator and
     * getAdId. Every other name is forwarded at the end, including those with side effects below,
     * and the active platform's return value becomes the result. An exception there leaves the
     * result null.
     */
    public Object invokeMethod(final Activity activity, final String methodName,
                               final String params) {
        Object result = null;
        LogUtil.SdkLogger.log(TAG, "invokeMethod="+methodName);
        LogUtil.Analytics.log(TAG, "invokeMethodParam="+params);
        if ("getChannelLabel".equals(methodName)) {
            // getChannelLabel also pushes its value to the game through compatCallback before
            // returning it.
            CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, null);
            result = getChannelLabel(activity);
        } else if ("getVertifyKey".equals(methodName)) {
            LogUtil.Analytics.log(TAG, "getVertifyKey");
            result = getVertifyKey();
        } else if ("isVertify".equals(methodName)) {
            LogUtil.Analytics.log(TAG, "isVertify="+isVertify());
            result = isVertify();
        } else if ("getH5Url".equals(methodName)) {
            result = getH5Url();
        } else {
            // bindPhone does not end the dispatch: after opening the bind page, the call is also
            // forwarded to SessionStore and to the platform.
            if ("bindPhone".equals(methodName)) {
                bindPhone(activity);
            }

            if ("isNotchScreen".equals(methodName)) {
                result = isNotchScreen(activity);
            } else if ("isEmulator".equals(methodName)) {
                JSONObject logJsonObject = new JSONObject();
                try {
                    logJsonObject.put("isEmulator", isEmulator(activity));
                    CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, logJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Emulator detection runs twice, once for the callback payload and once for the
                // return value.
                result = isEmulator(activity);
            } else if ("getAdId".equals(methodName)) {
                JSONObject logJsonObject = new JSONObject();
                try {
                    logJsonObject.put("getAdId", Config.fusionVer);
                    CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, logJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getAdId answers with Config.fusionVer, the ln_fusion_ver value fixed in the
                // constructor.
                result = Config.fusionVer;
            } else {
                if ("setNotification".equals(methodName)) {
                    LogUtil.SdkLogger.log(TAG, "本地消息推送---时间段定点推送");
                    try {
                        // params must be JSON with title, content, startTime, endTime and
                        // pushTime. A missing key throws JSONException, which is logged, and
                        // nothing is scheduled, though the name is still forwarded below.
                        JSONObject object = new JSONObject(params);
                        String titleTag = String.valueOf(object.get("title"));
                        String contentTag = String.valueOf(object.get("content"));
                        String startTimeTag = String.valueOf(object.get("startTime"));
                        String endTimeTag = String.valueOf(object.get("endTime"));
                        String pushTimeTag = String.valueOf(object.get("pushTime"));
                        LogUtil.SdkLogger.log(TAG, "本地消息推送---json获取成功---title："
                                + titleTag + "/content：" + contentTag + "/startTime："
                                + startTimeTag + "timeChange->" + SdkUtil.formatDate(startTimeTag, "yyyy-MM-dd")
                                + "/endTime：" + endTimeTag + "timeChange->" + SdkUtil.formatDate(endTimeTag, "yyyy-MM-dd")
                                + "/pushTime：" + pushTimeTag + "timeChange->" + SdkUtil.formatPushTime(pushTimeTag));
                        // Start and end are converted with the yyyy-MM-dd pattern, and pushTime
                        // through formatPushTime, before scheduling.
                        SdkUtil.scheduleNotification(activity, titleTag, contentTag,
                                SdkUtil.formatDate(startTimeTag, "yyyy-MM-dd"),
                                SdkUtil.formatDate(endTimeTag, "yyyy-MM-dd"),
                                SdkUtil.formatPushTime(pushTimeTag));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.SdkLogger.log(TAG, "本地消息推送---json转化错误---" + e.toString());
                    }
                }

                //获取Android_ID值
                if ("getAndroid_ID".equals(methodName)) {
                    // The Android ID reaches the game only through compatCallback; the return
                    // value still comes from the platform below.
                    JSONObject logJsonObject = new JSONObject();
                    try {
                        logJsonObject.put("androidId", SdkUtil.getAndroidId(activity));
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, logJsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if ("getChannelParm".equals(methodName)) {
                    try {
                        // Reloading channel.properties merges into the shared props, so any key in
                        // the file replaces the current value, including the ln_fusion_ver the
                        // constructor resolved. When the asset is missing, the IOException is
                        // printed and no callback is sent.
                        InputStream in= activity.getAssets().open("channel.properties");
                        props.load(in);
                        JSONObject logJsonObject = new JSONObject();
                        try {
                            logJsonObject.put("ln_fusion_ad_ver", props.getProperty("ln_fusion_ad_ver"));
                            logJsonObject.put("ln_appid", props.getProperty("ln_appid"));
                            logJsonObject.put("ln_fusion_ver", props.getProperty("ln_fusion_ver"));
                            logJsonObject.put("ln_fusion_appkey", props.getProperty("ln_fusion_appkey"));
                            logJsonObject.put("ln_appkey", props.getProperty("ln_appkey"));
                            logJsonObject.put("ln_fusion_appid", props.getProperty("ln_fusion_appid"));
                            logJsonObject.put("ln_channel", props.getProperty("ln_channel"));
                            LogUtil.SdkLogger.log(ValroVanSdkFacade.TAG, "LogUtil.Info.i" + methodName);
                            CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, logJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 交给插件和当前平台处理
                try {
                    // SessionStore sees the call first, then exactly one platform: the third-party
                    // one when repackaged, valrovan otherwise.
                    SessionStore.getInstance(activity).invokeMethod(activity, methodName, params);
                    if (isRepackage) {
                        result = thirdPartyPlatform.invokeMethod(activity, methodName, params);
                    } else {
                        result = valrovanPlatform.invokeMethod(activity, methodName, params);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Mobile verification goes to the third-party platform when repackaged and to valrovan
     * otherwise. Any exception is printed, and the listener is not called from here.
     */
    public void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener onVerifiMobileListener) {
        try{
            if (isRepackage) {
                thirdPartyPlatform.verifiMobile(context, onVerifiMobileListener);
            } else {
                valrovanPlatform.verifiMobile(context, onVerifiMobileListener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only repackaged mode with a session opens the bind page. Without a session it only logs, and
     * plain mode does nothing.
     */
    public void bindPhone(final Activity activity) {
        if (isRepackage) {
            if(Config.session == null){
                LogUtil.SdkLogger.log(ValroVanSdkFacade.TAG, "Invalid login token");
            }else {
                openH5Url(activity, "lnSdkUrl://uc/user/bind");
            }
        }
    }

    /**
     * When repackaged and initialized, the url is first sent as a redirect request, and
     * RedirectUrlHandler receives the response together with the original url. Otherwise the url
     * opens as given in FloatWebViewActivity.
     */
    public void openH5Url(final Activity activity, final String url) {
        if (isRepackage) {
            if (Config.isInitialized()) {
                OkHttpAsyncTask<RediretUrlResponse> okHttpAsyncTask = new OkHttpAsyncTask<RediretUrlResponse>(new RedirectUrlHandler(this, activity, url), RediretUrlResponse.class, activity);
                okHttpAsyncTask.execute(NetMsgHandler.createRedirectUrlRequest(url));
            } else {
                FloatWebViewActivity.start(activity, url);
            }
        } else {
            FloatWebViewActivity.start(activity, url);
        }
    }

    public String getChannelLabel(Activity activity) {
        // Repackaged builds report ln_channel, which itself defaults to "valrovan".
        if (isRepackage) {
            return Config.channel;
        } else {
            return "valrovan";
        }
    }

    public boolean isNotchScreen(Activity activity) {
        return NotchScreenUtil.isNotchScreen(activity);
    }

    public boolean isEmulator(Activity activity) {
        return SdkUtil.isEmulator(activity);
    }

    /**
     * These three init-result getters return an empty string or false until an init result exists,
     * so the game can call them before init completes.
     */
    public String getVertifyKey() {
        if(Config.initResult == null) return "";
        return Config.initResult.getVertifyKey();
    }

    public boolean isVertify() {
        return Config.initResult == null ? false:Config.initResult.isVertify();
    }

    public String getH5Url() {
        if(Config.initResult == null) return "";
        return Config.initResult.getH5Url();
    }


    /**
     * Receives InitManager's result for one init or initWithLoadingUi call. It keeps the activity
     * and the game listener and starts the platform inits that the result calls for.
     */
    class InitCallback implements LoginListener<InitResult> {

        /**
         * Outer-instance reference kept for the join listeners, which are given this callback.
         */
        final ValroVanSdkFacade facade = ValroVanSdkFacade.this;

        CallbackHandler.OnInitListener initListener;
        /**
         * Per-call completion flags; onSuccess sets one of them directly when a single SDK serves
         * both features.
         */
        volatile boolean thirdPartyInitDone = false;
        volatile boolean valrovanInitDone = false;
        Activity activity;
        int failureCode;
        String failureMsg;

        public InitCallback(Activity activity, CallbackHandler.OnInitListener initListener) {
            this.activity = activity;
            this.initListener = initListener;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(SdkError sdkError) {
            // An InitManager failure is passed to the game listener with its code and message, and
            // no platform is initialized.
            if (initListener != null) {
                initListener.onFailure(sdkError.getCode(), sdkError.getMessage());
            }
        }

        /**
         * openLogin and openPay choose, per feature, which SDK serves it. The valrovan SDK is
         * initialized when at least one flag is off and the third-party SDK when at least one is
         * on, so openLogin true with openPay false initializes both.
         */
        @Override
        public void onSuccess(InitResult data) {
            // 判断是否有一个走乐牛
            if(!data.isOpenLogin() || !data.isOpenPay()) {
                // 判断是不是都不走第三方
                if(!data.isOpenLogin() && !data.isOpenPay()) {
                    // Both features on valrovan: its ready and pending flags are set before its
                    // init call, and the third-party platform is not initialized at all.
                    valrovanLoginReady = true;
                    valrovanInitDone = true;
                    valrovanInitPending = false;
                }
                // FirstInitJoinListener is given this callback, which carries the game listener,
                // the activity and the done flags.
                valrovanPlatform.init(activity, props, new FirstInitJoinListener(this));
            }
            // 判断是否有一个走第三方
            if (data.isOpenLogin() || data.isOpenPay()) {
                // 判断是不是都走第三方
                if(data.isOpenLogin() && data.isOpenPay()) {
                    // Both features on the third-party SDK, e.g. openLogin and openPay both true:
                    // its flags are set first, and the valrovan block above was skipped, so
                    // valrovan is never initialized.
                    thirdPartyLoginReady = true;
                    thirdPartyInitDone = true;
                    thirdPartyInitPending = false;
                }
                // SecondInitJoinListener is given the same callback as the valrovan init, so when
                // both platforms initialize, both results lead back to one InitCallback.
                thirdPartyPlatform.init(activity, props, new SecondInitJoinListener(this));
            }
        }
    }

    /**
     * Created only by a repackaged charge; it holds the game's charge arguments so they can be
     * merged into the server's order data.
     */
    class ChargeCallback implements LoginListener<OrderResponse> {

        final ValroVanSdkFacade facade = ValroVanSdkFacade.this;

        Context context;
        String orderId;
        String goodName;
        long amount;
        String serverNo;
        String roleName;
        String roleLevel;
        boolean isFixed;
        String extension;
        /**
         * Replaced in onSuccess by a ChargeResultListener wrapping the game's listener together
         * with the merged order data.
         */
        CallbackHandler.OnChargeListener chargeListener;

        public ChargeCallback(Context context, String orderId,
                              String goodName, long amount, String serverNo, String roleName,
                              String roleLevel, boolean isFixed, String extension, CallbackHandler.OnChargeListener
                                      chargeListener) {
            this.context = context;
            this.orderId = orderId;
            this.goodName = goodName;
            this.amount = amount;
            this.serverNo = serverNo;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.isFixed = isFixed;
            this.extension = extension;
            this.chargeListener = chargeListener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(OrderResponse data) {
            // The game's values are added to the server's data object as cp_* fields, with null
            // strings turned empty.
            JsonObject dataJson = data.getData();
            dataJson.addProperty("cp_orderId", orderId == null ? "" : orderId);
            dataJson.addProperty("cp_goodName", goodName == null ? "" : goodName);
            dataJson.addProperty("cp_amount", amount);
            dataJson.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            dataJson.addProperty("cp_roleName", roleName == null ? "" : roleName);
            dataJson.addProperty("cp_rolelevel", roleLevel == null ? "" : roleLevel);
            dataJson.addProperty("cp_isFixed", isFixed);
            dataJson.addProperty("cp_extension", extension == null ? "" : extension);
            // The pay path depends on whether check_pay equals "1" and on which platforms
            // InitCallback initialized; a platform that was skipped is initialized first through a
            // pay init listener. For example, check_pay "1" with openLogin and openPay both false
            // means the third-party SDK was never initialized, so the second branch initializes it
            // with PrimaryPayInitListener.
            boolean isFusionPay = "1".equals(dataJson.get("check_pay").getAsString());
            chargeListener = new ChargeResultListener(this, chargeListener, dataJson);
            // check_pay "1" with either flag on: the third-party platform was initialized at
            // startup and pays directly.
            if (isFusionPay && (Config.initResult.isOpenLogin() || Config.initResult.isOpenPay())) {
                LogUtil.SdkLogger.log(TAG, "mThridPartyPlatform.charge");
                thirdPartyPlatform.orderAndPay(context, dataJson, chargeListener);
            } else if (isFusionPay && !Config.initResult.isOpenLogin() && !Config.initResult.isOpenPay()) {
                LogUtil.SdkLogger.log(TAG, "mThridPartyPlatform.init and charge");
                thirdPartyPlatform.init((Activity) context, props, new PrimaryPayInitListener(this, dataJson));
            } else if (!isFusionPay && (!Config.initResult.isOpenLogin() || !Config.initResult.isOpenPay())) {
                LogUtil.SdkLogger.log(TAG, "mValroVanPlatform.charge");
                valrovanPlatform.orderAndPay(context, dataJson, chargeListener);
            } else if (!isFusionPay && Config.initResult.isOpenLogin() && Config.initResult.isOpenPay()) {
                LogUtil.SdkLogger.log(TAG, "mValroVanPlatform.init and charge");
                valrovanPlatform.init((Activity) context, props, new SecondaryPayInitListener(this, dataJson));
            } else {
                LogUtil.SdkLogger.log(TAG, ErrorCodes.DefaultErrorInfo.payRouteErrorMsg);
                if (chargeListener != null) {
                    chargeListener.onFailure(-103, ErrorCodes.DefaultErrorInfo.payRouteErrorMsg);
                }
            }
        }
        @Override
        public void onFailure(SdkError sdkError) {
            // Order creation failure is passed on with the server's code and message when a
            // listener exists.
            if (chargeListener != null) {
                chargeListener.onFailure(sdkError.getCode(), sdkError.getMessage());
            }
        }
    }
}
