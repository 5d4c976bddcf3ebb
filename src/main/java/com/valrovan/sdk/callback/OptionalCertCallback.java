/*
 * Close handler for the cert screen opened while play was allowed. If certification happened but
 * the close reports that play is not allowed, the facade's anti-addiction dialog shows the
 * message.
 */
package com.valrovan.sdk.callback;

import com.valrovan.official.vo.CertResult;

class OptionalCertCallback implements CertResult.CertCallback {
    final OnlineResponseHandler responseHandler;

    OptionalCertCallback(OnlineResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onClose(boolean isCert, boolean isCancel, boolean isAllowOnline, String certMsg) {
        if (!isAllowOnline && isCert)
            this.responseHandler.onlineTimeListener.facade.showAntiAddictionDialog(certMsg);
    }
}
