/*
 * Fills the shared permission dialog layout for the overlay case. It puts the message into
 * tv_per_content, makes btn_per_quit end the app and makes btn_per_setting open the overlay
 * settings screen. Views are found by id name through the ResourceHelper singleton, so the
 * inflated layout must contain all three ids.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.sdk.dialog.DialogBuilder;

class OverlayDialogBinder implements DialogBuilder.ViewInitializer {
	final PermissionHelper helper;
	final Activity activity;
	final StringBuilder message;
	
	OverlayDialogBinder(PermissionHelper helper, Activity activity, StringBuilder message) {
		this.helper = helper;
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void initView(DialogBuilder view) {
		((TextView)view.findViewById(ResourceHelper.getInstance(activity).getId("tv_per_content"))).setText(message.toString());
		((Button)view.findViewById(ResourceHelper.getInstance(activity).getId("btn_per_quit"))).setOnClickListener(new OverlayQuitListener(this, view));
		((Button)view.findViewById(ResourceHelper.getInstance(activity).getId("btn_per_setting"))).setOnClickListener(new OverlaySettingListener(this, view));
	}
}
