/*
 * Click handler for the permission dialog's quit button: it dismisses the dialog, finishes the
 * binder's activity, then terminates the process with System.exit(0).
 */
package com.valrovan.sdk.util;

import android.view.View;

import com.valrovan.sdk.dialog.DialogBuilder;

class PermissionQuitListener implements View.OnClickListener {
	final PermissionDialogBinder parent;
	final DialogBuilder dialog;

	PermissionQuitListener(PermissionDialogBinder parent, DialogBuilder dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		parent.activity.finish();
		System.exit(0);
	}
}
