/*
 * Click handler for the overlay dialog's setting button: it dismisses the dialog, then has the
 * owning PermissionHelper open the overlay-permission screen for the binder's activity.
 */
package com.valrovan.sdk.util;

import android.view.View;

import com.valrovan.sdk.dialog.DialogBuilder;

class OverlaySettingListener implements View.OnClickListener {
	final OverlayDialogBinder parent;
	final DialogBuilder dialog;

	OverlaySettingListener(OverlayDialogBinder parent, DialogBuilder dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		parent.helper.openOverlaySettings(parent.activity);
	}
}
