/*
 * Loads the Application classes named in the manifest meta-data and passes its own lifecycle
 * callbacks on to each of them. attachBaseContext installs multidex and the patch layer, creates
 * the delegates, and then attaches the same base context to each one. The later callbacks run the
 * delegates in a fixed order: game, sdk, official, then the assist apps in listed order. The
 * delegate fields are filled only in attachBaseContext, so every later callback depends on that
 * step. After the delegates' onCreate, the device id is fetched and saved to the "oaid" preference
 * store, with an empty string on failure.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.valrovan.fix.LnPatch;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.oaid.OaidHelper;
import com.valrovan.sdk.util.PreferenceStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompatApplication extends Application {

	private static final String TAG = "ln-CompatApplication";

	/**
	 * Each of the first three keys holds one fully qualified Application subclass name, and the
	 * assist key holds a comma-separated list of names.
	 */
	private static final String META_GAMEAPP = "LN_GAME_APPLICATION";
	private static final String META_SDKAPP = "LN_SDK_APPLICATION";
	private static final String META_OFFICIALAPP = "LN_OFFICIAL_APPLICATION";
	private static final String META_ASSISTAPP = "LN_ASSIST_APPLICATION";

	/**
	 * A field stays null when its key is absent or its class fails to load, and every forwarding
	 * callback skips a null delegate.
	 */
	private Application gameApp = null;
	private Application sdkApp = null;
	private Application officialApp = null;
	private List<Application> assistApps = new ArrayList<>();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Multidex must be installed before setReferApplication, so that Class.forName can find
		// delegate classes that live in secondary dex files.
		MultiDex.install(this);
		LnPatch.install(this);

		File patchApk = new File(Environment.getExternalStorageDirectory(), "valrovan/patch.apk");
		if(patchApk.exists()) {
		}

		// This runs after super.attachBaseContext because getPackageManager and getPackageName
		// need the base context set.
		setReferApplication();

		if(null != gameApp) {
			// Each delegate gets the raw base context, not this wrapper, so its own getResources
			// and other calls resolve against the real base.
			invokeAttachBaseContext(gameApp, base);
		}
		if(null != sdkApp) {
			invokeAttachBaseContext(sdkApp, base);
		}
		if(null != officialApp) {
			invokeAttachBaseContext(officialApp, base);
		}
		for (Application app : assistApps) {
			invokeAttachBaseContext(app, base);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// LeakCanary is installed before any delegate's onCreate runs.
		installLeakCanary();

		if(null != gameApp) {
			invokeOnCreate(gameApp);
		}
		if(null != sdkApp) {
			invokeOnCreate(sdkApp);
		}
		if(null != officialApp){
			invokeOnCreate(officialApp);
		}
		for (Application app : assistApps) {
			invokeOnCreate(app);
		}
		// This runs after every delegate's onCreate, so the delegates start before the id lookup
		// begins.
		initOaid();

	}

	/**
	 * 初始化oaid
	 */
	private void initOaid() {

		// The second catch also takes Errors, such as LinkageError, that are not Exceptions. On
		// any failure the stored value becomes an empty string instead of the failure crashing
		// onCreate.
		try {
			JLibrary.InitEntry(this);
			new OaidHelper(new OaidHelper.OaidListener() {
				@Override
				public void onIdsValid(boolean supported, String oaid, String length) {
					PreferenceStore prefs = new PreferenceStore(CompatApplication.this, "oaid");
					// Readers of "ln_oaid" get an empty string both when the device is unsupported
					// and when the lookup fails.
					if (supported) {
						prefs.putString("ln_oaid", oaid);
					} else {
						prefs.putString("ln_oaid", "");
					}
				}
			}).getDeviceIds(this);
		} catch (Exception e) {
			PreferenceStore prefs = new PreferenceStore(CompatApplication.this, "oaid");
			prefs.putString("ln_oaid", "");
			e.printStackTrace();
		} catch (Throwable e) {
			PreferenceStore prefs = new PreferenceStore(CompatApplication.this, "oaid");
			prefs.putString("ln_oaid", "");
			e.printStackTrace();
		}

	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		if(null != gameApp) {
			invokeOnTerminate(gameApp);
		}
		if(null != sdkApp) {
			invokeOnTerminate(sdkApp);
		}
		if(null != officialApp){
			invokeOnTerminate(officialApp);
		}
		for (Application app : assistApps) {
			invokeOnTerminate(app);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(null != gameApp) {
			invokeOnConfigurationChanged(gameApp, newConfig);
		}
		if(null != sdkApp) {
			invokeOnConfigurationChanged(sdkApp, newConfig);
		}
		if(null != officialApp){
			invokeOnConfigurationChanged(officialApp, newConfig);
		}
		for (Application app : assistApps) {
			invokeOnConfigurationChanged(app, newConfig);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(null != gameApp) {
			invokeOnLowMemory(gameApp);
		}
		if(null != sdkApp) {
			invokeOnLowMemory(sdkApp);
		}
		if(null != officialApp){
			invokeOnLowMemory(officialApp);
		}
		for (Application app : assistApps) {
			invokeOnLowMemory(app);
		}
	}

	@Override
	public Resources getResources() {
		// Every resource lookup on this application goes through LnPatchContext, including the one
		// getTheme makes.
		return LnPatchContext.getResources(this);
	}

	@Override
	public Resources.Theme getTheme() {
		// A new theme is built on each call from the patched resources, with the attributes copied
		// from the superclass theme.
		Resources.Theme theme = getResources().newTheme();
		theme.setTo(super.getTheme());
		return theme;
	}

	private void setReferApplication() {
		try {
			PackageManager pm = getPackageManager();
			// Without GET_META_DATA the metaData bundle would be null.
			ApplicationInfo applicationInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			if(null == bundle) {
				Log.i(TAG, "No meta data");
			}
			else {
				//game application
				if(bundle.containsKey(META_GAMEAPP)) {
					String gameAppClass = bundle.getString(META_GAMEAPP);
					try {
						// newInstance needs a public no-argument constructor. Any failure is
						// printed and leaves the field null.
						gameApp = (Application) Class.forName(gameAppClass).newInstance();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				//sdk application
				if(bundle.containsKey(META_SDKAPP)) {
					String sdkAppClass = bundle.getString(META_SDKAPP);
					try {
						sdkApp = (Application) Class.forName(sdkAppClass).newInstance();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				//official application
				if(bundle.containsKey(META_OFFICIALAPP)){
					String officialAppClass = bundle.getString(META_OFFICIALAPP);
					try {
						officialApp = (Application) Class.forName(officialAppClass).newInstance();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				//assist application
				if(bundle.containsKey(META_ASSISTAPP)) {
					String assistClasses = bundle.getString(META_ASSISTAPP);
					// A value such as "a.B, c.D" yields two classes after trimming. An entry that
					// fails to load, for example the empty middle of "a.B,,c.D", is skipped. If
					// the meta-data value is not a string, getString returns null and the outer
					// catch ends setup there.
					String[] classNames = assistClasses.split(",");
					for (String className : classNames) {
						try {
							Class<?> clazz = Class.forName(className.trim());
							assistApps.add((Application) clazz.newInstance());
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				//log
				JSONObject log = new JSONObject();
				// Only simple class names are logged, and "null" stands for a delegate that is
				// absent.
				String logGameApp = null==gameApp?"null":gameApp.getClass().getSimpleName();
				String logSdkApp = null==sdkApp?"null":sdkApp.getClass().getSimpleName();
				String logOfficialApp= null==officialApp?"null":officialApp.getClass().getSimpleName();
				log.put("gameApp", logGameApp);
				log.put("sdkApp", logSdkApp);
				log.put("officialApp",logOfficialApp);
				
				// Each name is written with a leading comma, which substring(1) removes. For
				// example, A and B give ",A,B", which becomes "A,B". An empty list gives "".
				StringBuffer buffer = new StringBuffer();
				for (Application app : assistApps) {
					buffer.append(",").append(app.getClass().getSimpleName());
				}
				log.put("assistApps", buffer.length()==0?"":buffer.substring(1));
					
				Log.i(TAG, "Application="+log.toString());
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void invokeAttachBaseContext(Application app, Context baseContext) {
		try {
			// attachBaseContext is protected on ContextWrapper, so it is reached by reflection.
			// Method.invoke still dispatches to the delegate's own override if it has one.
			// Failures are printed and ignored.
			Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
			attachBaseContext.setAccessible(true);
			attachBaseContext.invoke(app, baseContext);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These callbacks are public on Application, so they are called directly without reflection.
	 */
	private void invokeOnCreate(Application app) {
		app.onCreate();
	}
	
	private void invokeOnTerminate(Application app) {
		app.onTerminate();
	}
	
	private void invokeOnConfigurationChanged(Application app, Configuration newConfig) {
		app.onConfigurationChanged(newConfig);
	}
	
	private void invokeOnLowMemory(Application app) {
		app.onLowMemory();
	}

	/**
	 * 集成LeakCanary
	 */
	private void installLeakCanary() {
		Class<?> clazz;
		try {
			// LeakCanary is optional. When the class is absent, ClassNotFoundException is ignored
			// and nothing is installed.
			clazz = Class.forName("com.squareup.leakcanary.LeakCanary");
			if(null != clazz) {
				try {
					Method installMethod = clazz.getDeclaredMethod("install", Application.class);
					// install is static, so the receiver passed is null.
					installMethod.invoke(null, this);
					Log.i(TAG, "LeakCanary installed");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ClassNotFoundException e) {
			// do nothing here
		}
	}
}
