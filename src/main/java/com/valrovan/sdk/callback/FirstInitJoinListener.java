package com.valrovan.sdk.callback;

import com.valrovan.sdk.open.CallbackHandler;

/**
 * Third-party side of a two-way init join. Whichever init finishes second reports exactly once to
 * initListener.
 */
class FirstInitJoinListener implements CallbackHandler.OnInitListener {
    final ValroVanSdkFacade.InitCallback initCallback;

    FirstInitJoinListener(ValroVanSdkFacade.InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onSuccess() {
        this.initCallback.thirdPartyInitDone = true;
        this.initCallback.facade.thirdPartyLoginReady = true;
        // Success is reported only when both sides succeeded. If the valrovan side already finished
        // with a failure, its stored code and message are reported.
        if (this.initCallback.valrovanInitDone && this.initCallback.facade.valrovanLoginReady) {
            this.initCallback.initListener.onSuccess();
        } else if (this.initCallback.valrovanInitDone && !this.initCallback.facade.valrovanLoginReady) {
            this.initCallback.initListener.onFailure(this.initCallback.failureCode, this.initCallback.failureMsg);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // This failure overwrites any stored failureCode and failureMsg.
        // It is reported now only if the valrovan side has already finished.
        this.initCallback.failureCode = errorCode;
        this.initCallback.failureMsg = errorMsg;
        this.initCallback.facade.thirdPartyLoginReady = false;
        this.initCallback.thirdPartyInitDone = true;
        if (this.initCallback.valrovanInitDone)
            this.initCallback.initListener.onFailure(this.initCallback.failureCode, this.initCallback.failureMsg);
    }
}
