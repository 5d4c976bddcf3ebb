/*
 * Handles the server reply to an online-time upload. Every reply field is logged. When
 * anti-addiction is enabled in the init result, the cert message and expiry are stored in Config,
 * and the reply's allow flag and type choose what happens next. The start and failure callbacks do
 * nothing.
 */
package com.valrovan.sdk.callback;

import android.util.Log;

import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.SdkError;

class OnlineResponseHandler implements LoginListener<UploadOnlineResponse> {
    final OnlineTimeListener onlineTimeListener;

    OnlineResponseHandler(OnlineTimeListener onlineTimeListener) {
        this.onlineTimeListener = onlineTimeListener;
    }

    @Override
    public void onStart() {}

    @Override
    public void onFailure(SdkError error) {}

    @Override
    public void onSuccess(UploadOnlineResponse t) {
        Log.i("ValroVanSdk", "t.data.current_time = " + t.data.current_time);
        Log.i("ValroVanSdk", "t.data.online_time = " + t.data.online_time);
        Log.i("ValroVanSdk", "t.data.limit_time = " + t.data.limit_time);
        Log.i("ValroVanSdk", "t.data.is_allow_online = " + t.data.is_allow_online);
        Log.i("ValroVanSdk", "t.data.cert_msg = " + t.data.cert_msg);
        Log.i("ValroVanSdk", "t.data.expire_time = " + t.data.expire_time);
        Log.i("ValroVanSdk", "t.data.type = " + t.data.type);
        // With anti-addiction off, only the logging happens, and Config keeps its earlier cert
        // values.
        if (Config.initResult.isAntiAddiction()) {
            Config.certMsg = t.data.cert_msg;
            Config.certExpireTime = t.data.expire_time;
            // Play is blocked: type 1 only shows the anti-addiction dialog, while type 2 registers
            // a ForcedCertCallback and then opens the cert screen with the first flag true. Any
            // other type does nothing.
            if (t.data.is_allow_online == 0) {
                if (t.data.type == 1) {
                    this.onlineTimeListener.facade.showAntiAddictionDialog(t.data.cert_msg);
                } else if (t.data.type == 2) {
                    CertResult.setCertCallback(new ForcedCertCallback(this));
                    CertActivity.start(this.onlineTimeListener.context, t.data.cert_msg, t.data.current_time, t.data.expire_time, true, true);
                }
            } else if (t.data.is_allow_online == 1 && t.data.type == 2) {
                CertResult.setCertCallback(new OptionalCertCallback(this));
                CertActivity.start(this.onlineTimeListener.context, t.data.cert_msg, t.data.current_time, t.data.expire_time, false, true);
            }
        }
    }
}
