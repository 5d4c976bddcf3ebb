/*
 * Adapts the SDK's BasePlatform calls to the official Api and reports login, registration, app
 * start, checkout and purchase events to GDTAction. init builds an AppInfo from properties and the
 * shared Config, loads patches, starts the Api and installs the user and register callbacks. Until
 * init sets mApi, the lifecycle, login, logout, role and pay methods do nothing. Each resume logs
 * START_APP; on Android 6.0 and later it first needs READ_PHONE_STATE, and a denial sends the user
 * to the app's settings screen. Charges are read from a server order object, paid through the Api
 * and mapped back to the SDK's PayResult.
 */
package com.valrovan.sdk.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.patch.PatchLoader;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.sdk.callback.ValroVanSdkFacade;
import com.valrovan.sdk.common.BasePlatform;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtPlatform extends BasePlatform {
    static final String TAG = GdtPlatform.class.getSimpleName();

    /**
     * Null until init runs; each forwarding method checks it, so calls made before init are
     * ignored (exit still reports a game exit).
     */
    private Api mApi;
    /**
     * Kept from init for the toast and the settings intent in onRequestPermissionsResult.
     */
    private Activity mActivity;
    /**
     * Set when the READ_PHONE_STATE request is denied and never cleared in this class, so the
     * request is not shown again for this object's life.
     */
    private boolean permissionRefused;

    @Override
    public void init(Activity activity, Properties properties, CallbackHandler.OnInitListener listener) {
        mActivity = activity;
        mApi = Api.getInstance();
        AppInfo appInfo = new AppInfo();

        // App id, key and version come from the keys ln_appid, ln_appkey and ln_fusion_ver; a
        // missing key yields null.
        appInfo.setAppId(properties.getProperty("ln_appid"));
        appInfo.setAppSeceret(properties.getProperty("ln_appkey"));
        appInfo.setAdVer(properties.getProperty("ln_fusion_ver"));

        appInfo.setHost(Config.host);
        appInfo.setLanguage(Config.language);
        // The patch loader is set up before valroVanInit starts the official Api.
        PatchLoader.loadPatch(LnPatchContext.getPackageName(activity), LnPatchContext.getVersion(),
                LnPatchContext.getResources(activity), LnPatchContext.hasPatch(),
                LnPatchContext.getCodePath(activity));
        mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    // The anti-addiction flag from Config.initResult is copied into OfficialConfig
                    // just before success is reported, and only when a listener is set.
                    OfficialConfig.AppConfig.isAntiAddiction = Config.initResult.isAntiAddiction();
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onFailure(code, msg);
                }
            }
        });
        // User and register callbacks are installed right after valroVanInit is called, not after it
        // succeeds.
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {

            @Override
            public void onLogout() {
                CallbackHandler.onLogoutSuccess();
            }

            @Override
            public void onLoginSuccess(String account, String unionUid, String token) {
                // 调用统计SDK Login事件,账号来源是 "valrovan"
                GDTAction.setUserUniqueId(unionUid);
                // The union uid becomes the GDTAction user id before the login event is logged.
                ActionUtils.onLogin("valrovan", true);
                // Repackaged builds pass the three credentials to doFusionSdkLogin instead of
                // reporting them straight to CallbackHandler.
                if (ValroVanSdkFacade.isRepackaged()) {
                    doFusionSdkLogin(activity, account, unionUid, token);
                } else {
                    CallbackHandler.onLoginSuccess(account, unionUid, token);
                }
            }

            @Override
            public void onLoginFailure(int code, String errorMessage) {
                CallbackHandler.onLoginFailure(code, errorMessage);
            }
        });
        // 当设置注册回调后，会在注册完成时回调此方法
        CallbackHelper.setOnRegister(new CallbackHelper.OnRegisterListener() {
            @Override
            public void onRegister(String userId, JSONObject attrs) {
                // 调用统计SDK Register事件,账号来源是 "valrovan"
                ActionUtils.onRegister("valrovan", true);
            }
        });
    }

    @Override
    public void login(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogin(activity);
        }
    }

    @Override
    public void logout(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogout(activity);
        }
    }

    @Override
    public void exit(Activity activity, CallbackHandler.OnExitListener listener) {
        if (mApi != null) {
            // Relays both exit outcomes to the caller's listener when one is set.
            mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {

                @Override
                public void onGameExit() {
                    if (listener != null) {
                        listener.onGameExit();
                    }
                }

                @Override
                public void onChannelExit() {
                    if (listener != null) {
                        listener.onChannelExit();
                    }
                }
            });
        } else {
            if (listener != null) {
                // With no Api yet, a game exit is reported directly.
                listener.onGameExit();
            }
        }
    }

    @Override
    public void setRoleData(Context context, GameRoleBean roleBean) {
        if (mApi != null) {
            // Copies twelve fields one by one into the official GameRoleBean; a field not listed
            // here is not passed on.
            com.valrovan.official.vo.GameRoleBean bean = new com.valrovan.official.vo.GameRoleBean();
            bean.setBalance(roleBean.getBalance());
            bean.setChannel(roleBean.getChannel());
            bean.setLevel(roleBean.getLevel());
            bean.setMount(roleBean.getMount());
            bean.setPartyname(roleBean.getPartyname());
            bean.setRoleid(roleBean.getRoleid());
            bean.setRolename(roleBean.getRolename());
            bean.setServer_id(roleBean.getServer_id());
            bean.setSex(roleBean.getSex());
            bean.setSword(roleBean.getSword());
            bean.setType(roleBean.getType());
            bean.setVip(roleBean.getVip());
            mApi.setRoleData(context, bean);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (mApi != null) {
            mApi.onCreate(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mApi != null) {
            mApi.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mApi != null) {
            mApi.onDestroy(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mApi != null) {
            mApi.onResume(activity);
            // Runs on every resume, so START_APP is logged, or the permission requested until the
            // user refuses it, each time the activity comes back.
            reportAppStart(activity);
        }
    }

    private void reportAppStart(Activity activity) {
        // Runtime permissions apply only from Android 6.0 (M); below that START_APP is logged at
        // once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkAndRequestPermission(activity);
        } else {
            // 应用启动上报后台
            try {
                JSONObject actionParam = new JSONObject().put("length_of_stay", 1);
                // The event carries length_of_stay set to 1.
                GDTAction.logAction("START_APP", actionParam);
                Log.d("pipa", "START_APP:");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkAndRequestPermission(Activity activity) {
        List<String> lackedPermission = new ArrayList<String>();
        // Only READ_PHONE_STATE is checked; the list lets all missing permissions be asked for in
        // one request.
        if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限都已经有了，可以上报启动应用
        if (lackedPermission.size() == 0) {
            try {
                JSONObject actionParam = new JSONObject().put("length_of_stay", 1);
                GDTAction.logAction("START_APP", actionParam);
                Log.d("pipa", "START_APP:");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!permissionRefused) {// 请求所缺少的权限，在onRequestPermissionsResult中检查结果
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Code 1024 is what onRequestPermissionsResult matches to recognise this request.
            ActivityCompat.requestPermissions(activity, requestPermissions, 1024);
        }
    }

    /**
     * An empty array counts as all granted, so a result with no entries does not mark the
     * permission refused.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause(Activity activity) {
        if (mApi != null) {
            mApi.onPause(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mApi != null) {
            mApi.onStart(activity);
        }

    }

    @Override
    public void onRestart(Activity activity) {
        if (mApi != null) {
            mApi.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null) {
            mApi.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mApi != null) {
            mApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Nothing is logged here on grant. Closing the permission dialog resumes the activity, and
        // onResume reports the start. On denial the settings screen opens, and returning from it
        // runs the check again without asking again.
        if (requestCode == 1024) { // 需要判断是应用启动上报的权限申请
            boolean isAllGranted = hasAllPermissionsGranted(grantResults);
            if (!isAllGranted) {
                permissionRefused = true;
                // Uses the activity saved by init, not the one that made the request.
                Toast.makeText(mActivity, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:" URI from this app's package name so the settings screen
                // opens on this app's details.
                intent.setData(Uri.parse("package:" + mActivity.getApplicationInfo().packageName));
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    protected JSONObject getLoginParam(String... datas) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", datas[0]);
        jsonObject.put("union_uid", datas[1]);
        jsonObject.put("login_token", datas[2]);
        return jsonObject;
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject result, final CallbackHandler.OnChargeListener listener) {
        // Without an Api the method returns and the listener is never called.
        if (mApi != null) {
            // Each key must be present: Gson's get returns null for a missing member, and the
            // getAs call then throws.
            final String extension = result.get("ext").getAsString();

            final long gold = result.get("gold").getAsLong();
            // The order id sent to the Api is the server's order_id from this object.
            String orderID = result.get("order_id").getAsString();
            final String goodName = result.get("cp_goodName").getAsString();
            String cp_serverNo = result.get("cp_serverNo").getAsString();
            String cp_roleName = result.get("cp_roleName").getAsString();
            String cp_rolelevel = result.get("cp_rolelevel").getAsString();
            boolean cp_isFixed = result.get("cp_isFixed").getAsBoolean();

            // A checkout of one unit named goodName in CNY is logged before the charge starts,
            // whatever its outcome.
            ActionUtils.onCheckout("商品", goodName, goodName, 1, false, "", "CNY", true);

            mApi.valroVanCharge(context, orderID, goodName, gold, cp_serverNo,
                    cp_roleName, cp_rolelevel, cp_isFixed, extension, new CallbackHelper.OnChargeListener() {

                        @Override
                        public void onSuccess(com.valrovan.official.vo.PayResult result) {
                            if (listener != null) {
                                // 统计SDK Purchase事件
                                ActionUtils.onPurchase("商品", goodName, goodName, 1, "渠道支付", "CNY", (int) gold, true);
                                Log.d(TAG, "ActionUtils.onPurchase()");
                                // Only the amount and pay identify are copied into the SDK's
                                // PayResult.
                                com.valrovan.sdk.vo.PayResult payResult = new com.valrovan.sdk.vo.PayResult();
                                payResult.setAmount(result.getAmount());
                                payResult.setPayIdentify(result.getPayIdentify());
                                listener.onSuccess(payResult);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (listener != null) {
                                // Code and message from the Api are passed on unchanged.
                                listener.onFailure(code, msg);
                            }
                        }
                    });
        }
    }
}
