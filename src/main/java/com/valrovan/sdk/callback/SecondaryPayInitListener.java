/*
 * Same flow as PrimaryPayInitListener but aimed at the valrovan platform. On init failure, nothing
 * is ordered and the error code and message go unchanged to the charge listener.
 */
package com.valrovan.sdk.callback;

import com.google.gson.JsonObject;
import com.valrovan.sdk.open.CallbackHandler;

class SecondaryPayInitListener implements CallbackHandler.OnInitListener {
    final ValroVanSdkFacade.ChargeCallback chargeCallback;

    final JsonObject orderInfo;

    SecondaryPayInitListener(ValroVanSdkFacade.ChargeCallback chargeCallback, JsonObject orderInfo) {
        this.chargeCallback = chargeCallback;
        this.orderInfo = orderInfo;
    }

    @Override
    public void onSuccess() {
        // Once the valrovan platform has initialised, the order is placed there.
        this.chargeCallback.facade.valrovanPlatform.orderAndPay(this.chargeCallback.context, this.orderInfo, this.chargeCallback.chargeListener);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (null != this.chargeCallback.chargeListener)
            this.chargeCallback.chargeListener.onFailure(errorCode, errorMsg);
    }
}
