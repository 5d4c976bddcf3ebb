/*
 * Runs the sample app inside Robolectric as an interactive console. It starts a local SdkServer
 * stub, launches SplashActivity, then reads one user action per stdin line. Activities live in the
 * launcher's own back stack of Screen entries: launch pushes a screen and pauses the one it
 * covers; drain picks up newly started and finishing activities and delivers results; settle
 * advances the main looper until network tasks and the splash phase are done. After every action,
 * show prints the current state.
 */
package com.valrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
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
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * 示例的启动器：在 Robolectric 下扮演 Android。在 18080（assets 里 ln_host 的端口）启动服务器替身，启动应用
 * （Application，然后 SplashActivity），打开应用启动的页面，管理返回栈并交回结果，把标准输入的每行当作用户操作
 * （tap、type、back、allow、deny、wait、quit），每行之后打印顶层页面、对话框、提示与回调。-Dofficial=true：纯官方包。
 */
public class Launcher {
    /**
     * The exit code mirrors the JUnit result: 0 on success, and 1 when any failure was printed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Boolean.getBoolean("official") ? OfficialGame.class : Game.class);
        result.getFailures().forEach(f -> System.out.println("启动器出错: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Wrapping the run in a single test gives the interactive loop the Robolectric Android
     * environment.
     */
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

    /**
     * One back-stack entry. The controller drives its lifecycle, caller and requestCode say where
     * a result goes when the screen finishes, and resumed tracks its state so that pause and stop
     * are not repeated.
     */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity, caller;
        Intent intent;
        int requestCode;
        boolean resumed;
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Screen> mStack = new ArrayList<>();
    /**
     * Requests already answered, so permissionScreen does not report them again.
     */
    private final Set<PermissionsRequest> mAnswered = new HashSet<>();
    /**
     * Number of toasts already printed; show prints only when the shadow's count has grown past
     * it.
     */
    private int mToasts;
    private SdkServer mServer;
    /**
     * The last SMS line printed, so the same code is not repeated after every command.
     */
    private String mSms;

    void run() throws Exception {
        mServer = SdkServer.start(18080);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Starting with an empty line lets the first pass launch SplashActivity without waiting
        // for input.
        String line = "";
        do {
            line = line.trim();
            if (line.equals("quit")) break;
            if (line.isEmpty() && !mStack.isEmpty()) continue;
            if (!line.isEmpty()) System.out.println("> " + line);
            try {
                // The stack is empty only on the first pass, because the loop exits as soon as it
                // empties, so this is the single app launch.
                if (mStack.isEmpty()) launch(new Intent(mApp, SplashActivity.class), -1, null);
                else command(line.split("\\s+", 3));
                // Only wait sets a minimum: "wait 5" settles for at least 5000 ms, and every other
                // command settles with none.
                settle(line.startsWith("wait ") ? 1000 * Long.parseLong(line.substring(5).trim()) : 0);
                // If the app killed its own process, the stack is dropped, so the loop ends and
                // the app is reported as exited.
                if (ShadowProcess.wasKilled(Process.myPid())) mStack.clear();
            } catch (Throwable e) {
                // Any failure, including an unknown command, is printed with its first stack
                // frame, and the session carries on.
                System.out.println("!! " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""));
            }
            show();
        } while (!mStack.isEmpty() && (line = in.readLine()) != null);
        mServer.stop();
    }

    private void command(String[] w) throws ReflectiveOperationException {
        // Looked up before acting, so back goes to a showing dialog first, and allow or deny apply
        // only while a request is unanswered.
        Dialog dialog = dialog();
        Screen s = permissionScreen();
        if (w[0].equals("tap") && w.length > 1) {
            View v = find(w.length > 2 ? w[1] + " " + w[2] : w[1], false);
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
        } else if (w[0].equals("type") && w.length > 1) {
            ((TextView) find(w[1], true)).setText(w.length > 2 ? w[2] : "");
        } else if (w[0].equals("back")) {
            if (dialog != null) dialog.onBackPressed();
            else top().activity.onBackPressed();
        } else if ((w[0].equals("allow") || w[0].equals("deny")) && s != null) {
            PermissionsRequest request = shadowOf(s.activity).getLastRequestedPermission();
            mAnswered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Granting in the shadow application makes later permission checks succeed. Deny only
            // reports the result.
            if (w[0].equals("allow")) shadowOf(mApp).grantPermissions(request.requestedPermissions);
            // The answer goes straight to the requesting activity, which need not be the top
            // screen.
            s.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (w[0].equals("set") && w.length > 2) {
            // 服务器替身的设置：set <字段> <值>，如 set loginNotice 维护公告、set checkPay 1
            Field f = SdkServer.class.getField(w[1]);
            Class<?> t = f.getType();
            // Only public SdkServer fields are reachable. The text is converted for boolean, int
            // and long fields and stored as a String otherwise; if checkPay is an int field, "set
            // checkPay 1" stores 1.
            f.set(mServer, t == boolean.class ? Boolean.valueOf(w[2]) : t == int.class ? Integer.valueOf(w[2]) : t == long.class ? Long.valueOf(w[2]) : w[2]);
        } else if (!w[0].equals("wait")) {
            throw new IllegalArgumentException("命令: tap <id或文字> | type <id> <文字> | back | allow | deny（有权限请求时）| set <设置> <值> | wait <秒> | quit");
        }
    }

    /** 推进主线程的时钟，等后台请求完成，打开新启动的页面，收走结束的页面 */
    private void settle(long minMillis) throws InterruptedException {
        // quiet holds the time of the last stack change. Because it starts at start, even an idle
        // settle lasts at least 300 ms.
        long start = System.currentTimeMillis(), quiet = start;
        while (true) {
            // Each round moves the main looper's clock forward 20 ms, while the real sleep below
            // gives background HTTP threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (drain()) quiet = System.currentTimeMillis();
            long now = System.currentTimeMillis();
            // While SplashActivity is on top with no pending permission request, settle keeps
            // going for up to 3 s so the splash can move on by itself.
            boolean splash = !mStack.isEmpty() && top().activity instanceof SplashActivity && permissionScreen() == null && now - start < 3000;
            boolean busy = splash || !OkHttpAsyncTask.httpTaskStack.isEmpty();
            // Returns once the minimum has passed, nothing is busy and nothing has changed for 300
            // ms. Otherwise it gives up 15 s after the minimum; for example, wait 5 returns by 20
            // s.
            if (now - start >= minMillis && !busy && now - quiet >= 300 || now - start > 15000 + minMillis) return;
            Thread.sleep(20);
        }
    }

    private boolean drain() throws InterruptedException {
        boolean changed = false;
        if (!mStack.isEmpty()) {
            // Only starts recorded on the top activity are launched, with that activity as the
            // caller for results.
            Activity caller = top().activity;
            List<IntentForResult> started = new ArrayList<>();
            // Each start is inserted at the front, which reverses the order in which the shadow
            // returns them.
            for (IntentForResult r; (r = shadowOf(caller).getNextStartedActivityForResult()) != null; ) started.add(0, r);
            while (shadowOf(mApp).getNextStartedActivity() != null) ;
            for (IntentForResult r : started) changed |= launch(r.intent, r.requestCode, caller);
        }
        // Walks from the top down, so removing an index does not shift entries still to be
        // visited.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen s = mStack.get(i);
            if (!s.activity.isFinishing()) continue;
            mStack.remove(i);
            if (s.resumed) s.controller.pause().stop();
            s.controller.destroy();
            // The screen below is brought back only if it is not already resumed, and the result
            // is delivered before it resumes.
            Screen back = mStack.isEmpty() || top().resumed ? null : top();
            if (back != null) back.controller.restart();
            // Results go back only for screens started for result (requestCode 0 or more) whose
            // caller has not been destroyed.
            if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
                shadowOf(s.caller).receiveResult(s.intent, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
            }
            if (back != null) {
                back.controller.resume();
                back.resumed = true;
            }
            changed = true;
        }
        return changed;
    }

    private boolean launch(Intent intent, int requestCode, Activity caller) throws InterruptedException {
        // Implicit intents, such as dialing, only get a line of output. The permission request
        // intent is skipped because permissionScreen reports it instead.
        if (intent.getComponent() == null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) System.out.println("== 系统: 外部页面 " + intent);
            return false;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName(), true, Launcher.class.getClassLoader()).asSubclass(Activity.class);
            // The covered screen is paused before the new one is set up and stopped afterwards.
            Screen covered = mStack.isEmpty() || !top().resumed ? null : top();
            if (covered != null) covered.controller.pause();
            Screen s = new Screen();
            s.intent = intent;
            s.requestCode = requestCode;
            s.caller = caller;
            s.controller = Robolectric.buildActivity(cls, intent);
            s.activity = s.controller.get();
            // Pushed before setup, so the screen stays on the stack even if setup throws.
            mStack.add(s);
            s.controller.setup();
            s.resumed = true;
            if (covered != null) {
                covered.controller.stop();
                covered.resumed = false;
            }
            return true;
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

    /**
     * Checked from the bottom up, so the lowest screen with an unanswered request is returned.
     */
    private Screen permissionScreen() {
        for (Screen s : mStack) {
            PermissionsRequest r = shadowOf(s.activity).getLastRequestedPermission();
            if (r != null && !mAnswered.contains(r)) return s;
        }
        return null;
    }

    /** 先找对话框，再找顶层页面：id 名、文字或提示相同的优先，其次文字包含或 id 结尾相同 */
    private View find(String key, boolean editable) {
        List<View> views = new ArrayList<>();
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), views);
        collect(top().activity.getWindow().getDecorView(), views);
        // Any exact match beats every loose match. The first pass compares the id name, the full
        // text ignoring case, and the hint; the second accepts text containing the key or an id
        // ending with it, so "submit_btn" finds ln4_login_submit_btn.
        for (int exact = 1; exact >= 0; exact--) {
            for (View v : views) {
                String id = idName(v), text = v instanceof TextView ? ((TextView) v).getText() + "" : "";
                String hint = v instanceof TextView ? ((TextView) v).getHint() + "" : "";
                boolean match = exact == 1 ? key.equals(id) || key.equalsIgnoreCase(text) || key.equals(hint)
                        : !text.isEmpty() && text.contains(key) || id != null && id.endsWith(key);
                if (match && (!editable || v instanceof EditText)) return v;
            }
        }
        throw new IllegalArgumentException("屏幕上没有: " + key);
    }

    /**
     * Hidden views are skipped together with their subtrees. A WebView is listed but not descended
     * into.
     */
    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && !(v instanceof WebView) && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Views without an id get null, and so do ids with no resource entry, where the lookup throws.
     */
    private static String idName(View v) {
        try {
            return v.getId() <= 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void show() {
        System.out.println(mStack.isEmpty() ? "== 应用已退出" : "== 页面: " + top().activity.getClass().getSimpleName());
        if (!mStack.isEmpty()) print(top().activity.getWindow().getDecorView());
        if (dialog() != null) {
            System.out.println("== 对话框:");
            print(dialog().getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("== 提示: " + ShadowToast.getTextOfLatestToast());
        }
        // The stub's last SMS request supplies the phone number. The code the stub holds for that
        // number is printed only when the line differs from the last one printed.
        Map<String, String> sms = mServer.lastRequest("/official/sms_code");
        String code = sms == null || mServer.smsCode(sms.get("phone")) == null ? null : sms.get("phone") + " 的验证码: " + mServer.smsCode(sms.get("phone"));
        if (code != null && !code.equals(mSms)) System.out.println("== 短信: " + (mSms = code));
        Screen s = permissionScreen();
        if (s != null) System.out.println("== 权限请求: " + Arrays.toString(shadowOf(s.activity).getLastRequestedPermission().requestedPermissions) + " (allow / deny)");
        // Holding the list's lock means callbacks added from other threads cannot slip in between
        // printing and clearing and be lost.
        synchronized (GameActivity.CALLBACKS) {
            GameActivity.CALLBACKS.forEach(c -> System.out.println("== 回调: " + c));
            GameActivity.CALLBACKS.clear();
        }
        System.out.println();
    }

    /**
     * Prints one line per visible view in tree order. Inputs show their text and hint, compound
     * buttons get a check mark, web views show their URL, and clickable non-text views with an id
     * print as buttons.
     */
    private static void print(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            String id = idName(v), label = id == null ? "  " : "  [" + id + "] ";
            if (v instanceof EditText) {
                EditText e = (EditText) v;
                System.out.println(label + "输入框: " + e.getText() + (e.getHint() == null ? "" : " (" + e.getHint() + ")"));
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
