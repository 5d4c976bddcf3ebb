package com.valrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovan.activity.SplashActivity;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.stub.SdkServer;
import com.valrovan.test.OfficialOnlyRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 示例的启动器：在 Robolectric 下扮演 Android。它在 18080 端口（assets 里 ln_host 的端口）启动服务器替身，
 * 启动应用（Application，然后 SplashActivity），打开应用启动的每个页面，管理返回栈并交回结果，
 * 并把标准输入的每一行当作屏幕前的用户：tap、type、back、allow、deny、wait、quit。
 * 每行之后打印顶层页面的可见文字、最新的对话框与提示，以及游戏收到的回调。-Dofficial=true 启动纯官方包。
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Boolean.getBoolean("official") ? OfficialGame.class : Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("启动器出错: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() throws Exception {
            new Launcher().run();
        }
    }

    @RunWith(OfficialOnlyRunner.class)
    public static class OfficialGame extends Game {
    }

    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        int requestCode;
        Activity caller;
        boolean resumed;
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Screen> mStack = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> mAnswered = new HashSet<>();
    private int mToasts;

    void run() throws Exception {
        SdkServer server = SdkServer.start(18080);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line = "";
            do {
                line = line.trim();
                if (line.isEmpty() && !mStack.isEmpty()) continue;
                if (line.equals("quit")) break;
                if (!line.isEmpty()) System.out.println("> " + line);
                try {
                    if (mStack.isEmpty()) launch(new Intent(mApp, SplashActivity.class), -1, null);
                    else command(line);
                    settle(line.startsWith("wait") ? 1000 * Long.parseLong(line.substring(4).trim()) : 0);
                } catch (Throwable e) {
                    System.out.println("!! 异常: " + e);
                    for (StackTraceElement s : Arrays.copyOf(e.getStackTrace(), Math.min(6, e.getStackTrace().length))) System.out.println("     at " + s);
                }
                show();
            } while (!mStack.isEmpty() && (line = in.readLine()) != null);
        } finally {
            server.stop();
        }
    }

    private void command(String line) {
        String[] w = line.split("\\s+", 3);
        String rest = line.substring(w[0].length()).trim();
        Dialog dialog = dialog();
        switch (w[0]) {
            case "tap":
                find(rest, false).performClick();
                break;
            case "type":
                ((TextView) find(w[1], true)).setText(w.length > 2 ? w[2] : "");
                break;
            case "back":
                if (dialog != null) dialog.onBackPressed();
                else top().activity.onBackPressed();
                break;
            case "allow":
            case "deny":
                Screen s = permissionScreen();
                if (s == null) throw new IllegalStateException("没有待回答的权限请求");
                ShadowActivity.PermissionsRequest request = shadowOf(s.activity).getLastRequestedPermission();
                mAnswered.add(request);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (w[0].equals("allow")) shadowOf(mApp).grantPermissions(request.requestedPermissions);
                s.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("命令: tap <id或文字> | type <id> <文字> | back | allow | deny | wait <秒> | quit");
        }
    }

    /** 让主线程与后台请求跑完：推进时钟，打开新启动的页面，收走结束的页面 */
    private void settle(long minMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long quiet = start;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (drain()) quiet = System.currentTimeMillis();
            long now = System.currentTimeMillis();
            boolean splash = !mStack.isEmpty() && top().activity instanceof SplashActivity && permissionScreen() == null;
            boolean busy = !OkHttpAsyncTask.httpTaskStack.isEmpty() || splash && now - start < 3000;
            if (now - start >= minMillis && !busy && now - quiet >= 300 || now - start > 15000 + minMillis) return;
            Thread.sleep(20);
        }
    }

    private boolean drain() {
        boolean changed = false;
        if (!mStack.isEmpty()) {
            Activity caller = top().activity;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(caller).getNextStartedActivityForResult()) != null; ) started.add(0, r);
            while (shadowOf(mApp).getNextStartedActivity() != null) ;
            for (ShadowActivity.IntentForResult r : started) launch(r.intent, r.requestCode, caller);
            changed = !started.isEmpty();
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen s = mStack.get(i);
            if (!s.activity.isFinishing()) continue;
            mStack.remove(i);
            if (s.resumed) s.controller.pause().stop();
            s.controller.destroy();
            Screen back = mStack.isEmpty() ? null : top();
            if (back != null && !back.resumed) back.controller.restart();
            if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
                shadowOf(s.caller).receiveResult(s.intent, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
            }
            if (back != null && !back.resumed) {
                back.controller.resume();
                back.resumed = true;
            }
            changed = true;
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode, Activity caller) {
        if (intent.getComponent() == null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) System.out.println("== 系统: 打开外部页面 " + intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName(), true,
                    Launcher.class.getClassLoader()).asSubclass(Activity.class);
            Screen covered = mStack.isEmpty() ? null : top();
            if (covered != null && covered.resumed) covered.controller.pause();
            Screen s = new Screen();
            s.intent = intent;
            s.requestCode = requestCode;
            s.caller = caller;
            mStack.add(s);
            s.controller = Robolectric.buildActivity(cls, intent);
            s.activity = s.controller.get();
            s.controller.setup();
            s.resumed = true;
            if (covered != null && covered.resumed) {
                covered.controller.stop();
                covered.resumed = false;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("找不到页面 " + intent.getComponent(), e);
        }
    }

    private Screen top() {
        return mStack.get(mStack.size() - 1);
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private Screen permissionScreen() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ShadowActivity.PermissionsRequest r = shadowOf(mStack.get(i).activity).getLastRequestedPermission();
            if (r != null && !mAnswered.contains(r)) return mStack.get(i);
        }
        return null;
    }

    /** 先在对话框里找，再在顶层页面里找：id 名或文字（相同优先，其次包含） */
    private View find(String key, boolean editable) {
        List<View> views = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) collect(d.getWindow().getDecorView(), views);
        collect(top().activity.getWindow().getDecorView(), views);
        for (int exact = 1; exact >= 0; exact--) {
            for (View v : views) {
                if (editable && !(v instanceof EditText)) continue;
                String id = idName(v);
                String text = v instanceof TextView ? ((TextView) v).getText() + "" : "";
                String hint = v instanceof TextView && ((TextView) v).getHint() != null ? ((TextView) v).getHint() + "" : "";
                if (exact == 1 ? key.equals(id) || key.equalsIgnoreCase(text) || key.equals(hint)
                        : !text.isEmpty() && text.contains(key) || id != null && id.endsWith(key)) return v;
            }
        }
        throw new IllegalArgumentException("屏幕上没有: " + key);
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() <= 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void show() {
        if (mStack.isEmpty()) {
            System.out.println("== 应用已退出");
        } else {
            System.out.println("== 页面: " + top().activity.getClass().getSimpleName());
            print(top().activity.getWindow().getDecorView());
        }
        Dialog d = dialog();
        if (d != null) {
            System.out.println("== 对话框:");
            print(d.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("== 提示: " + ShadowToast.getTextOfLatestToast());
        }
        Screen s = permissionScreen();
        if (s != null) {
            System.out.println("== 权限请求: " + Arrays.toString(shadowOf(s.activity).getLastRequestedPermission().requestedPermissions) + " (allow / deny)");
        }
        synchronized (GameActivity.CALLBACKS) {
            for (String c : GameActivity.CALLBACKS) System.out.println("== 回调: " + c);
            GameActivity.CALLBACKS.clear();
        }
        System.out.println();
    }

    private static void print(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            String id = idName(v);
            String label = id == null ? "  " : "  [" + id + "] ";
            if (v instanceof EditText) {
                System.out.println(label + "输入框: " + ((EditText) v).getText() + (((EditText) v).getHint() == null ? "" : " (" + ((EditText) v).getHint() + ")"));
            } else if (v instanceof TextView && ((TextView) v).length() > 0) {
                String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
                System.out.println(label + check + ((TextView) v).getText());
            } else if (v instanceof WebView) {
                System.out.println(label + "网页: " + ((WebView) v).getUrl());
            } else if (id != null && v.isClickable() && !(v instanceof TextView)) {
                System.out.println(label + "(按钮)");
            }
        }
    }
}
