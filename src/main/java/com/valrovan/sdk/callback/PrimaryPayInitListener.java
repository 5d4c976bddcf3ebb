/*
 * Continues a charge once init finishes. On success, the stored order goes to the third-party
 * platform's orderAndPay with the charge's context and listener. On failure, the init error code
 * and message go to that listener if one is set.
 */
package com.valrovan.sdk.callback;

import com.google.gson.JsonObject;
import com.valrovan.sdk.open.CallbackHandler;

class PrimaryPayInitListener implements CallbackHandler.OnInitListener {
    final ValroVanSdkFacade.ChargeCallback chargeCallback;

    final JsonObject orderInfo;

    PrimaryPayInitListener(ValroVanSdkFacade.ChargeCallback chargeCallback, JsonObject orderInfo) {
        this.chargeCallback = chargeCallback;
        this.orderInfo = orderInfo;
    }

    @Override
    public void onSuccess() {
        this.chargeCallback.facade.thirdPartyPlatform.orderAndPay(this.chargeCallback.context, this.orderInfo, this.chargeCallback.chargeListener);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (null != this.chargeCallback.chargeListener)
            this.chargeCallback.chargeListener.onFailure(errorCode, errorMsg);
    }
}
