/*
 * When the cert screen closes, shows the facade's anti-addiction dialog with the returned message
 * if certification happened but online play is still not allowed.
 */
package com.valrovan.sdk.callback;

import com.valrovan.official.vo.CertResult;

class ForcedCertCallback implements CertResult.CertCallback {
    final OnlineResponseHandler responseHandler;

    ForcedCertCallback(OnlineResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onClose(boolean isCert, boolean isCancel, boolean isAllowOnline, String certMsg) {
        if (!isAllowOnline && isCert)
            this.responseHandler.onlineTimeListener.facade.showAntiAddictionDialog(certMsg);
    }
}
