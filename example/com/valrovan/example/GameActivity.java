/*
 * Drives the SDK from a plain screen of buttons, one button per SDK call, and records every result
 * as a line in CALLBACKS for the launcher to print and clear. onCreate builds the buttons first.
 * It then gets the SDK instance, registers the user and compat listeners, forwards onCreate and
 * runs init, so every listener is in place before initialisation can report anything. After that,
 * each lifecycle event is passed on to the same SDK instance.
 */
package com.valrovan.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 接入示例：游戏的主界面（SplashActivity 的 mainActivity）。取得 ValroVanSdk，设好回调，转发生命周期，
 * 初始化，把 SDK 的调用做成按钮，并记下收到的每个回调（启动器每步打印后清空 CALLBACKS）。
 */
public class GameActivity extends Activity {
    /**
     * Synchronized because SDK callbacks may arrive off the main thread while the launcher
     * iterates and clears the list. Readers must hold the list's own lock while iterating.
     */
    public static final List<String> CALLBACKS = Collections.synchronizedList(new ArrayList<>());
    private ValroVanSdk mSdk;
    /**
     * Order counter that each charge pre-increments, so the first order is cp1 and the next cp2,
     * and ids never repeat within one activity instance.
     */
    private int mOrderNo;

    /**
     * Single recording point: every listener in this class reports through here, so the launcher
     * sees one ordered stream of lines.
     */
    static void log(String line) {
        CALLBACKS.add(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("示例游戏");
        list.addView(title);
        // The lambdas read mSdk only when a button is clicked, which is after onCreate has
        // assigned it below, so building the buttons first is harmless.
        button(list, "login", () -> mSdk.valroVanLogin(this));
        button(list, "logout", () -> mSdk.valroVanLogout(this));
        button(list, "role", this::role);
        button(list, "charge", this::charge);
        // The generic invoke call's return value is logged directly rather than delivered through
        // a callback.
        button(list, "invokeMethod", () -> log("getChannelLabel -> " + mSdk.valroVanInvokeMethod(this, "getChannelLabel", "")));
        // The parameters are a JSON string whose start date is today's date in yyyy-MM-dd form, so
        // each press schedules from the day it happens.
        button(list, "setNotification", () -> log("setNotification -> " + mSdk.valroVanInvokeMethod(this, "setNotification",
                "{\"title\":\"活动开启\",\"content\":\"快来领奖\",\"startTime\":\"" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())
                        + "\",\"endTime\":\"2099-12-31\",\"pushTime\":\"20:30\"}")));
        button(list, "openWeb", () -> mSdk.valrovanOpenWeb(this, "http://127.0.0.1:18080/news"));
        button(list, "bindPhone", () -> mSdk.valroVanBindPhone(this));
        button(list, "verifiMobile", () -> mSdk.valroVanVerifiMobile(this, (verified, mobile) -> log("onVerifiMobile " + verified + " " + mobile)));
        // The SDK chooses which exit path applies: one leaves the confirmation to the game, the
        // other closes straight away.
        button(list, "exit", () -> mSdk.valroVanExit(this, new CallbackHandler.OnExitListener() {
            @Override
            public void onGameExit() {
                log("onGameExit");
                // The game's own confirmation: only the positive button finishes the activity, and
                // the negative one just dismisses the dialog.
                new AlertDialog.Builder(GameActivity.this).setMessage("确定退出游戏？")
                        .setPositiveButton("退出", (d, w) -> finish()).setNegativeButton("取消", null).show();
            }

            @Override
            public void onChannelExit() {
                log("onChannelExit");
                // No second dialog is shown on this path; the activity closes at once.
                finish();
            }
        }));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);

        // The listeners are static on CallbackHandler and are set here, after the instance is
        // obtained but before init, which may fire them.
        mSdk = ValroVanSdk.getInstance(this);
        CallbackHandler.setUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String unionUid, String token) {
                log("onLoginSuccess " + account + " " + unionUid + " " + token);
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                log("onLoginFailure " + errorCode + " " + errorMsg);
            }

            @Override
            public void onLogout() {
                log("onLogout");
            }
        });
        // The compat listener logs whatever JSON arrives and returns null as its reply.
        CallbackHandler.setCompatListener(json -> {
            log("compatCallback " + json);
            return null;
        });
        // Forwarded before init, so the SDK has seen onCreate for this activity when
        // initialisation starts.
        mSdk.onCreate(this);
        init();
    }

    /**
     * Appends to the vertical list in call order, so the buttons appear top to bottom in the order
     * they are written in onCreate.
     */
    private void button(LinearLayout list, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        list.addView(button);
    }

    /**
     * Both outcomes only add a log line. The other buttons are not disabled while initialisation
     * is pending.
     */
    private void init() {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("10001");
        appInfo.setAppSeceret("valrovan-app-key");
        mSdk.valroVanInit(this, appInfo, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                log("onInit success");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                log("onInit failure " + errorCode + " " + errorMsg);
            }
        });
    }

    private void role() {
        GameRoleBean role = new GameRoleBean();
        role.setType("3"); // 进入游戏
        role.setRoleid("r1");
        role.setRolename("勇者");
        role.setServer_id("s1");
        role.setLevel("10");
        role.setVip("0");
        // The creation time is in whole seconds: the milliseconds are divided by 1000, so 5500 ms
        // becomes "5".
        role.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        mSdk.setRoleData(this, role);
        log("setRoleData r1/s1 type 3");
    }

    private void charge() {
        String orderId = "cp" + (++mOrderNo);
        // Logged before the call, so the request line always precedes the charge result in the
        // output.
        log("charge " + orderId + " 60元宝 6");
        // The extra value repeats the order id as ext-cpN, for example ext-cp1, next to the fixed
        // product, amount 6 and role fields.
        mSdk.valroVanCharge(this, orderId, "60元宝", 6, "s1", "勇者", "10", true, "ext-" + orderId, new CallbackHandler.OnChargeListener() {
            @Override
            public void onSuccess(PayResult result) {
                // Only the amount and the pay identifier are taken from the PayResult.
                log("onCharge success " + result.getAmount() + " " + result.getPayIdentify());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                log("onCharge failure " + errorCode + " " + errorMsg);
            }
        });
    }

    // 生命周期转发给 SDK
    @Override protected void onStart() { super.onStart(); mSdk.onStart(this); }
    @Override protected void onRestart() { super.onRestart(); mSdk.onRestart(this); }
    @Override protected void onResume() { super.onResume(); mSdk.onResume(this); }
    @Override protected void onPause() { super.onPause(); mSdk.onPause(this); }
    @Override protected void onStop() { super.onStop(); mSdk.onStop(this); }
    @Override protected void onDestroy() { super.onDestroy(); mSdk.onDestroy(this); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); mSdk.onNewIntent(intent); }
    @Override protected void onActivityResult(int request, int result, Intent data) { super.onActivityResult(request, result, data); mSdk.onActivityResult(request, result, data); }
    @Override public void onRequestPermissionsResult(int request, String[] permissions, int[] results) { mSdk.onRequestPermissionsResult(request, permissions, results); }
    @Override public void onConfigurationChanged(Configuration config) { super.onConfigurationChanged(config); mSdk.onConfigurationChanged(config); }
    /**
     * The SDK writes into the same outState bundle after the framework has saved its own state.
     */
    @Override protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); mSdk.onSaveInstanceState(outState); }
}
