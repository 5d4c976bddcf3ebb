/*
 * Dialog button handler that, for any button pressed, finishes the facade's current activity and
 * then ends the process with exit status 0.
 */
package com.valrovan.sdk.callback;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final ValroVanSdkFacade facade;

    ExitDialogClickListener(ValroVanSdkFacade facade) {
        this.facade = facade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.facade.currentActivity.finish();
        System.exit(0);
    }
}
