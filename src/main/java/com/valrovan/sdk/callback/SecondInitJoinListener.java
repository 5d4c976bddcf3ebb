/*
 * Valrovan half of a two-way init join whose state is kept in the shared InitCallback. Each side
 * marks itself done and sets its ready flag, and whichever side finishes second reports one result
 * to initListener.
 */
package com.valrovan.sdk.callback;

import com.valrovan.sdk.open.CallbackHandler;

/**
 * Valrovan side of the two-way init join, mirroring the third-party listener.
 */
class SecondInitJoinListener implements CallbackHandler.OnInitListener {
    final ValroVanSdkFacade.InitCallback initCallback;

    SecondInitJoinListener(ValroVanSdkFacade.InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onSuccess() {
        this.initCallback.facade.valrovanLoginReady = true;
        this.initCallback.valrovanInitDone = true;
        // For example, if valrovan succeeds after the third-party side has failed, the code and
        // message stored by that side are reported.
        if (this.initCallback.thirdPartyInitDone && this.initCallback.facade.thirdPartyLoginReady) {
            this.initCallback.initListener.onSuccess();
        } else if (this.initCallback.thirdPartyInitDone && !this.initCallback.facade.thirdPartyLoginReady) {
            this.initCallback.initListener.onFailure(this.initCallback.failureCode, this.initCallback.failureMsg);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // If the third-party side finishes later, it reports the failure stored here. If both
        // sides fail, the values of the side that fails last are the ones reported.
        this.initCallback.failureCode = errorCode;
        this.initCallback.failureMsg = errorMsg;
        this.initCallback.facade.valrovanLoginReady = false;
        this.initCallback.valrovanInitDone = true;
        if (this.initCallback.thirdPartyInitDone)
            this.initCallback.initListener.onFailure(this.initCallback.failureCode, this.initCallback.failureMsg);
    }
}
