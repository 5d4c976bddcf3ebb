/*
 * Initializes the GDTAction SDK at application start, using a user action set id and a secret key
 * read from the manifest meta-data.
 */
package com.valrovan.gdt;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.qq.gdt.action.GDTAction;

public class GdtApplication extends Application {
	
	private final static String TAG = GdtApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			PackageManager pm = getPackageManager();
			// A missing integer "user_action_set_id" reads as 0 and is passed on as "0". A null
			// metaData bundle throws, which leads to the catch block and a short toast.
			ApplicationInfo applicationInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// 初始化广点通SDK
			GDTAction.init(this, String.valueOf(applicationInfo.metaData.getInt("user_action_set_id")), applicationInfo.metaData.getString("app_secret_key"));
			Log.d(TAG, "GDTAction.init()");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "广点通SDK初始化失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
