package com.valrovan.sdk.callback;

import android.app.Activity;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Config;

class NoticeCloseListener implements FusionNoticeDialogActivity.OnNoticeListener {
    final ValroVanSdkFacade facade;

    final Activity activity;

    NoticeCloseListener(ValroVanSdkFacade facade, Activity activity) {
        this.facade = facade;
        this.activity = activity;
    }

    /**
     * Login goes through the third-party platform when open login is configured. Otherwise it goes
     * through the valrovan platform.
     */
    @Override
    public void onClose() {
        if (Config.initResult.isOpenLogin()) {
            this.facade.thirdPartyPlatform.login(this.activity);
        } else {
            this.facade.valrovanPlatform.login(this.activity);
        }
    }
}
