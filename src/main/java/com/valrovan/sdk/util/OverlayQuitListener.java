/*
 * Click handler for the overlay dialog's quit button: it dismisses the dialog, finishes the
 * binder's activity, then terminates the whole process with System.exit(0).
 */
package com.valrovan.sdk.util;

import android.view.View;

import com.valrovan.sdk.dialog.DialogBuilder;

class OverlayQuitListener implements View.OnClickListener {
	final OverlayDialogBinder parent;
	final DialogBuilder dialog;

	OverlayQuitListener(OverlayDialogBinder parent, DialogBuilder dialog) {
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
