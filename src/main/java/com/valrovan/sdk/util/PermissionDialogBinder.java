/*
 * Fills the same layout as the overlay binder, but for denied runtime permissions. It sets the
 * numbered list of denied permissions into tv_per_content, makes btn_per_quit close the dialog and
 * end the process, and makes btn_per_setting open this app's details page in system settings. Ids
 * are resolved by name through ResourceHelper.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.sdk.dialog.DialogBuilder;

class PermissionDialogBinder implements DialogBuilder.ViewInitializer {
	final PermissionHelper helper;
	final Activity activity;
	final StringBuilder message;
	
	PermissionDialogBinder(PermissionHelper helper, Activity activity, StringBuilder message) {
		this.helper = helper;
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void initView(DialogBuilder view) {
		((TextView)view.findViewById(ResourceHelper.getInstance(activity).getId("tv_per_content"))).setText(message.toString());
		((Button)view.findViewById(ResourceHelper.getInstance(activity).getId("btn_per_quit"))).setOnClickListener(new PermissionQuitListener(this, view));
		((Button)view.findViewById(ResourceHelper.getInstance(activity).getId("btn_per_setting"))).setOnClickListener(new PermissionSettingListener(this, view));
	}

}
