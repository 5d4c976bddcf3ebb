/*
 * Shows a splash image, asks for runtime permissions, and then starts the game activity named by
 * this activity's "mainActivity" manifest meta-data. onStart reads the application flag
 * is_request_window and calls requestPermission. On Android M and up, with targetSdk M or higher,
 * that asks for phone state and storage through PermissionHelper and carries on only once phone
 * state is granted; otherwise it carries on at once. jump draws splash.png from assets and
 * launches the game 2000 ms later on a Timer thread, or at once if the image can't be read.
 * PermissionHelper is started in onCreate, fed results and released in onDestroy.
 */
package com.valrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovan.sdk.util.PermissionHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private static final String META_KEY = "mainActivity";
    private ImageView mSplashImg;
    /**
     * Kept at M if the package lookup fails, so the runtime-permission path stays on for M and
     * newer devices.
     */
    private int mTargetSdkVersion = Build.VERSION_CODES.M;
    private String requestWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutid = getResources().getIdentifier("ln_splash_activity", "layout", getPackageName());
        setContentView(layoutid);

        int splashimgid = getResources().getIdentifier("ln_splash_img", "id", getPackageName());
        mSplashImg = (ImageView) findViewById(splashimgid);

        PermissionHelper.getInstance().start(SplashActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionHelper.getInstance().release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }

    public void jumpToGame() {
        try {

            // Reads this activity's own meta-data, not the application's, and reuses the launching
            // Intent, so its extras and data reach the game activity through setClass.
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            String mainClsName = metaData.getString(META_KEY);
            Intent intent = getIntent();
            intent.setClass(this, Class.forName(mainClsName));
            if (!isFinishing()) {
                startActivity(intent);
            }

        } catch (Exception e) {
            // The splash timer calls this off the main thread, where a toast can't be made.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SplashActivity.this, "No entry for game", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Runs whether or not the launch worked, so the splash never stays behind the game or the
        // error toast.
        close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data block or key gives "0"; only the integer 1 turns into "1" and
            // enables the overlay check.
            requestWindow = appInfo.metaData == null ? "0" : appInfo.metaData.getInt("is_request_window") + "";
            if (requestWindow.isEmpty()) {
                requestWindow = "0";
            }
            Log.d("pipa", "is_request_window :" + requestWindow);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            requestWindow = "0";
        }
        // onStart runs each time the activity becomes visible, so the permission flow repeats
        // after the user returns from the overlay settings screen.
        requestPermission("1".equals(requestWindow), this);
    }

    private void requestPermission(final boolean isRequestWindow, final Activity activity) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            mTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runtime permissions exist only when both the device and the target SDK are M or newer;
        // otherwise the permissions count as granted at install and the flow jumps straight on.
        if (mTargetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissionsArray = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionHelper.getInstance().requestPermissionsSafely(permissionsArray, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void success(ArrayList<String> grantedPermissions) {

                            StringBuilder permissionBuilder = new StringBuilder();
                            permissionBuilder.append("grantedPermissions:\n");
                            for (String permission : grantedPermissions) {
                                permissionBuilder.append(permission).append("\n");
                            }
                            Log.d("pipa", permissionBuilder.toString());
                            // When the overlay flag is on and drawing over other apps isn't
                            // allowed, the dialog is shown instead of jumping; the next onStart
                            // checks again.
                            if (isRequestWindow && !Settings.canDrawOverlays(activity)) {
                                PermissionHelper.getInstance().buildOverlayDialog(activity).show();
                            } else {
                                // Only phone state gates the launch; a denied storage permission
                                // does not stop it.
                                if(grantedPermissions.contains(Manifest.permission.READ_PHONE_STATE)){
                                	 Log.d("pipa", "jump to game");
                                	jump();
                                }
                            }

                        }

                        @Override
                        public void fail(ArrayList<String> deniedPermissions) {
                        }
                    }
            );
        } else {
            jump();
        }
    }

    final void jump() {
        try {
            InputStream is = getAssets().open("splash.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            mSplashImg.setImageBitmap(bitmap);
            is.close();
            jumpToGame(2000);
        } catch (Exception e) {
            e.printStackTrace();
            jumpToGame();
        }
    }

    public void jumpToGame(final long delay) {
        // A daemon Timer thread does not keep the process alive; jumpToGame therefore runs off the
        // main thread in this path.
        Timer t = new Timer(true);
        t.schedule(new TimerTask() {
            public void run() {
                jumpToGame();
                close();
            }
        }, delay);
    }

    public void close() {
        // The guard matters because jumpToGame and the timer task both call close for the same
        // launch.
        if (!isFinishing()) {
            finish();
        }
    }


}
