/*
 * Passes a charge result on to the caller's listener and, on success only, also sends the order id
 * and the cp_amount value to the SessionStore instance for the charge context. Failures are only
 * passed on.
 */
package com.valrovan.sdk.callback;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.valrovan.sdk.manager.SessionStore;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

class ChargeResultListener implements CallbackHandler.OnChargeListener {
    final ValroVanSdkFacade.ChargeCallback chargeCallback;

    final CallbackHandler.OnChargeListener listener;

    final JsonObject orderInfo;

    ChargeResultListener(ValroVanSdkFacade.ChargeCallback chargeCallback, CallbackHandler.OnChargeListener listener, JsonObject orderInfo) {
        this.chargeCallback = chargeCallback;
        this.listener = listener;
        this.orderInfo = orderInfo;
    }

    @Override
    public void onSuccess(PayResult result) {
        if (null != this.listener)
            this.listener.onSuccess(result);
        // The caller has already been told of the success, so any exception here is printed and
        // never reaches the listener, for example a missing order_id or cp_amount key, or a
        // context that is not an Activity.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order_id", this.orderInfo.get("order_id").getAsString());
            jsonObject.put("amount", this.orderInfo.get("cp_amount").getAsString());
            SessionStore.getInstance(this.chargeCallback.context).onPay((Activity) this.chargeCallback.context, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (null != this.listener)
            this.listener.onFailure(errorCode, errorMsg);
    }
}
