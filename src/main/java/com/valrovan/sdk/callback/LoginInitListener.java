/*
 * Resumes a login that was waiting on init: when init succeeds, it calls login on the facade for
 * the stored activity.
 */
package com.valrovan.sdk.callback;

import android.app.Activity;

import com.valrovan.sdk.common.ErrorCodes;
import com.valrovan.sdk.open.CallbackHandler;

class LoginInitListener implements CallbackHandler.OnInitListener {
    final ValroVanSdkFacade facade;

    final Activity activity;

    LoginInitListener(ValroVanSdkFacade facade, Activity activity) {
        this.facade = facade;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.facade.login(this.activity);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // The init error code is dropped; callers get -104 and the init-failed message with the
        // init error text appended in parentheses.
        CallbackHandler.onLoginFailure(-104, ErrorCodes.ErrorInfo.initFailedMsg + "(" + errorMsg + ")");
    }
}
