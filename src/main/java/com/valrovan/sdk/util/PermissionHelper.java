/*
 * Requests Android runtime permissions for an activity and handles the user's answers. Denied
 * permissions that appear in the permissions.json asset's danger_permissions groups go to the
 * callback's fail method and, when showDialog is on, into a dialog that offers quit or app
 * settings. One shared instance holds the context, callback, dialog and flags, so setup, init or
 * start must first be given an Activity. The host activity must forward its permission result to
 * onPermissionResult or handleRequestPermissionsResult, and only results carrying REQUEST_CODE are
 * processed.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.sdk.dialog.DialogBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class PermissionHelper {
	/**
	 * Used for both permission requests and the overlay settings screen;
	 * handleRequestPermissionsResult acts only on this value.
	 */
	private static final int REQUEST_CODE = 1024;
	private static final int REQUEST_CODE_ALERT_WINDOW = 2048;
	private static PermissionHelper instance;

	public static PermissionHelper getInstance() {
		if (instance == null) {
			instance = new PermissionHelper();
		}
		return instance;
	}

	/**
	 * Expects a JSON object of objects whose values are string arrays; PermissionMapToken supplies
	 * that full generic type to Gson.
	 */
	private static HashMap<String, HashMap<String, ArrayList<String>>> parsePermissionMap(String permissions) {
		final Gson gson = new Gson();
		final TypeToken<HashMap<String, HashMap<String, ArrayList<String>>>> type = new PermissionMapToken();
		return gson.fromJson(permissions, type.getType());
	}

	/**
	 * Returns one display name per input permission, in input order, with an empty string where no
	 * entry matches, so the result has the same size as names. If the asset cannot be opened, json
	 * stays empty.
	 */
	public static ArrayList<String> getPermissionNames(final Activity activity, ArrayList<String> names) {
		Log.e("pipa", "showPermissionDialog");
		ArrayList<String> permissionNames = new ArrayList<String>();
		String json = "";
		try {
			json = readStream(activity.getResources().getAssets().open("permissions.json"), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String s : names) {
			permissionNames.add(findPermissionName(s, parsePermissionMap(json)));
		}
		return permissionNames;
		
	}

	// Entries look like "<permission> <display name>"; returns the display name of the last match
	private static String findPermissionName(String name, HashMap<String, HashMap<String, ArrayList<String>>> map) {
		String displayName = "";
		HashMap<String, ArrayList<String>> dangers = map.get("danger_permissions");
		if (dangers != null) {
			for (ArrayList<String> entries : dangers.values()) {
				for (String s: entries) {
					// This is a substring test, so an entry matches whenever it contains the
					// permission name anywhere in its text.
					if (s.contains(name)) {
						// Keeps only the second space-separated token, so a display name that
						// itself contains a space is cut at that space.
						displayName = s.split(" ")[1];
					}
				}
			}
		}
		return displayName;
	}

	/**
	 * Reads and parses permissions.json on every call. It returns true as soon as any entry in any
	 * danger_permissions group contains p, and false when the group is missing or nothing matches.
	 */
	private static boolean isDangerousPermission(final Activity activity, String p) {
		String json = "";
		try {
			json = readStream(activity.getResources().getAssets().open("permissions.json"), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		HashMap<String, HashMap<String, ArrayList<String>>> maps = parsePermissionMap(json);
		HashMap<String, ArrayList<String>> dangers = maps.get("danger_permissions");
		if (dangers != null) {
			for (ArrayList<String> entries : dangers.values()) {
				for (String s: entries) {
					if (s.contains(p)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Joins lines with CRLF and adds no trailing separator. Lines "a", "", "b" give "a\r\n\r\nb",
	 * but leading empty lines add nothing because the separator is only added once the builder has
	 * content. Read failures are rethrown unchecked.
	 */
	public static String readStream(final InputStream inStream, final String charset) {
		StringBuilder stringBuilder = new StringBuilder(); 
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inStream, charset));
			String line = null;
			while ((line = reader.readLine()) != null) {   
				if (!"".equals(stringBuilder.toString())){
					stringBuilder.append("\r\n");
				}
				stringBuilder.append(line);
			}  
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Receives the outcome of one request: fail gets the denied dangerous permissions and success
	 * gets the granted ones.
	 */
	public static interface PermissionCallback {
		public void success(ArrayList<String> permissions);

		public void fail(ArrayList<String> permissions);
	}

	/**
	 * Must be an Activity, because it is cast to one for requests, rationale checks and result
	 * handling.
	 */
	private Context context;
	private AlertDialog dialog;
	private PermissionCallback callback;
	/**
	 * When true, a denial of dangerous permissions shows the settings dialog.
	 */
	private boolean showDialog;
	private boolean requestOverlay;
	private String[] pendingPermissions;
	
	/**
	 * Replaces the state on the shared instance, so later requests and results use the most
	 * recently given context.
	 */
	public void setup(Context context, boolean showDialog, boolean requestOverlay) {
		this.context = context;
		this.showDialog = showDialog;
		this.requestOverlay = requestOverlay;
	}
	
	/**
	 * Same as setup with requestOverlay set to true; start below also sets showDialog to true.
	 */
	public void init(Context context, boolean showDialog) {
		setup(context, showDialog, true);
	}
	
	public void start(Context context) {
		init(context, true);
	}
	
	/**
	 * Returns every permission the manifest declares for this package, or null when none are
	 * declared. A NameNotFoundException is rethrown unchecked.
	 */
	private String[] getRequestedPermissions(Context context) {
		String[] result = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			result = packageInfo.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Returns null, not an empty list, below API 23 or for null or empty input; otherwise it
	 * returns the permissions not yet granted, in input order, and logs them.
	 */
	private ArrayList<String> filterDeniedPermissions(ArrayList<String> permissions) {
		ArrayList<String> result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (permissions != null && permissions.size() != 0) {
				result = new ArrayList<String>();
				StringBuilder message = new StringBuilder("getNoPermission").append("\n");
				for (String each : permissions) {
					if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, each)) {
						result.add(each);
						message.append(each).append("\n");
					}
				}
				Log.e("pipa", message.toString());
			}
		}
		return result;
	}
	
	/**
	 * From API 26 the app-op mode decides: both MODE_ALLOWED and MODE_IGNORED count as allowed,
	 * and a missing AppOpsManager means false. Below API 26 it uses Settings.canDrawOverlays,
	 * which exists from API 23.
	 */
	private boolean canDrawOverlays(Context context) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final String OP_SYSTEM_ALERT_WINDOW = "android:system_alert_window";
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			if (appOpsManager == null) {
				return false;
			}
			int mode = appOpsManager.checkOpNoThrow(OP_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
			return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
		} else {
			result = Settings.canDrawOverlays(context);
		}
		return result;
	}
	
	/**
	 * Keeps the permissions for which the system says no rationale should be shown, in input
	 * order. Null or empty input gives null.
	 */
	private String[] filterNonRationalePermissions(String[] permissions) {
		String[] result = null;
		if (permissions != null && permissions.length != 0) {

			ArrayList<String> nonRationalePermissions = new ArrayList<String>();
			StringBuilder message = new StringBuilder("shouldShowRequestPermissions").append("\n");
			for (String each : permissions) {
				boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, each);
				if (!shouldShow) {
					nonRationalePermissions.add(each);
					message.append(each).append("\n");
				}
			}
			Log.e("pipa", message.toString());

			result = new String[nonRationalePermissions.size()];
			for (int i = 0; i < nonRationalePermissions.size(); i++) {
				result[i] = nonRationalePermissions.get(i);
			}
		}
		return result;
	}
	
	/**
	 * Uses the context stored by setup, so setup must come first.
	 */
	public void requestPermissions(PermissionCallback callback) {
		requestPermissions(context, callback);
	}
	
	/**
	 * Requests every permission declared in the manifest at once, whether granted or not. The
	 * answer arrives later in the activity's result callback, and this overload does not change
	 * the stored context used by onPermissionResult.
	 */
	public void requestPermissions(Context context, PermissionCallback callback) {
		this.callback = callback;

		Log.e("pipa", "requestPermissions");
		String[] permissions = getRequestedPermissions(context);
		if (permissions == null || permissions.length == 0) {
			return;
		}
		ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
	}
	
	/**
	 * Uses the stored context and catches any exception, such as a ClassCastException when that
	 * context is not an Activity, printing it instead of throwing.
	 */
	public void requestPermissionsSafely(String[] permissions, PermissionCallback callback) {

		try {
			doRequestPermissions(permissions, context, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty input returns before anything is stored, so the previous callback stays in
	 * place.
	 */
	public void doRequestPermissions(String[] permissions, Context context, PermissionCallback callback) {
		if (permissions == null || permissions.length == 0) {
			return;
		}
	
		pendingPermissions = permissions;
		this.callback = callback;
		ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
	}

	/**
	 * Drops the context and closes any open dialog; setup must be called again before the next
	 * request.
	 */
	public void release() {
		if(context != null) {
			context = null;
		}
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Casts the stored context, so this must be the activity given to setup; after release the
	 * activity passed on is null.
	 */
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		handleRequestPermissionsResult((Activity) context, requestCode, permissions, grantResults);
	}

	public void handleRequestPermissionsResult(final Activity activity, int requestCode, final String permissions[],
			int[] grantResults) {
		Log.d("pipa", "permission:handleRequestPermissionsResult");
		StringBuilder message = new StringBuilder("result:\n");
		// Assumes grantResults is at least as long as permissions.
		for (int i = 0; i < permissions.length; i++) {
			message.append(permissions[i]).append(":").append(grantResults[i]).append("\n");
		}
		Log.d("pipa", message.toString());
		
		boolean success = true;
		ArrayList<String> deniedPermissions = new ArrayList<String>();
		ArrayList<String> grantedPermissions = new ArrayList<String>();
		switch (requestCode) {
			case REQUEST_CODE: {
				for(int i = 0; i < grantResults.length; i++) {
					// Once any result is not granted, success becomes false and stays false.
					success = success && grantResults[i] == PackageManager.PERMISSION_GRANTED;
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						// Denied permissions that are not listed as dangerous are only logged, so
						// they trigger neither the dialog nor fail.
						boolean isDangerousPermission = isDangerousPermission(activity, permissions[i]);
						if (isDangerousPermission) {
							deniedPermissions.add(permissions[i]);
						} else {
							Log.d("pipa", "not dangerous:" + permissions[i]);
						}
					} else {
						grantedPermissions.add(permissions[i]);
					}
				}
				
				// Example: a denied camera permission that is listed as dangerous plus a granted
				// location permission make fail receive the camera permission and then success
				// receive the location one. When everything is granted, only success runs.
				if (!success && deniedPermissions.size() > 0) {
					if (showDialog) {
						// Built again on each denial, so it lists the names denied this time; the
						// one from an earlier denial is closed first. DialogBuilder is assigned to
						// an AlertDialog field, so it is itself a dialog.
						if(dialog != null) {
							// The dialog from an earlier denial is closed before it is replaced.
							dialog.dismiss();
						}
						dialog = buildPermissionDialog(activity, getPermissionNames(activity, deniedPermissions));
						dialog.show();
					}
					if (callback != null) {
						callback.fail(deniedPermissions);
					}
				}
				
				// Runs for every REQUEST_CODE result, including right after fail, and the granted
				// list it passes may be empty.
				if (callback != null) {
					callback.success(grantedPermissions);
				}
			}
			// The case above has no break and falls into this default, which does nothing.
			default:
				break;
		}
	}

	
	// 显示提示权限未开启的对话框
	public DialogBuilder buildPermissionDialog(final Activity activity, ArrayList<String> deniedPermissions) {
		Log.e("pipa", "showPermissionDialog");
		// Each denied name goes on its own tab-indented line numbered from 1, so two names a and b
		// give lines "1.\ta" and "2.\tb" after the heading.
		StringBuilder message = new StringBuilder("您有以下权限未开启：" + "\r\n");
		int index = 1;
		for (String each : deniedPermissions) {
			message.append("\t\t\t\t").append(index).append(".\t").append(each).append("\r\n");
			index++;
		}
		// The dialog is built but not shown; the caller shows it. The message builder is handed to
		// PermissionDialogBinder, which reads it when the view is initialized.
		DialogBuilder builder = new DialogBuilder(activity)
				.setScale(0.6f)
				.setLayout(ResourceHelper.getInstance(activity).getLayoutId("ln_permission_view"))
				.setBackground(ResourceHelper.getInstance(activity).getDrawableId("bg_circle_view"))
				.setDismissible(false)
				.setViewInitializer(new PermissionDialogBinder(this, activity, message));
		return builder;
	}
	
	public DialogBuilder buildOverlayDialog(final Activity activity) {
		Log.e("pipa", "AlertWindowPermission");
		StringBuilder message = new StringBuilder("为保证您能正常进行游戏请开启悬浮窗权限~");
		// Uses the same layout and background as the permission dialog, with a fixed message and
		// the overlay binder; the caller shows the result.
		DialogBuilder builder = new DialogBuilder(activity)
				.setScale(0.6f)
				.setLayout(ResourceHelper.getInstance(activity).getLayoutId("ln_permission_view"))
				.setBackground(ResourceHelper.getInstance(activity).getDrawableId("bg_circle_view"))
				.setDismissible(false)
				.setViewInitializer(new OverlayDialogBinder(this, activity, message));
		return builder;
	}

	void openAppSettings(Activity activity) {
		// The package: URI selects this app's own details page.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getApplicationInfo().packageName));
		activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	void openOverlaySettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + activity.getApplicationInfo().packageName));
		// It is started for a result with REQUEST_CODE, so any answer arrives in the activity's
		// onActivityResult, not in handleRequestPermissionsResult.
		activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), REQUEST_CODE);
	}
}
