/*
 * Click handler for the permission dialog's setting button: it dismisses the dialog and has the
 * owning PermissionHelper open this app's details page in system settings.
 */
package com.valrovan.sdk.util;

import android.view.View;

import com.valrovan.sdk.dialog.DialogBuilder;

class PermissionSettingListener implements View.OnClickListener {
	final PermissionDialogBinder parent;
	final DialogBuilder dialog;

	PermissionSettingListener(PermissionDialogBinder parent, DialogBuilder dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		parent.helper.openAppSettings(parent.activity);
	}
}
