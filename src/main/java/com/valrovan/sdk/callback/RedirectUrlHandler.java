/*
 * Opens a floating web view once a redirect URL request finishes. On success it uses the URL from
 * the server. On failure it shows a short request-failed toast and opens the URL given at
 * construction.
 */
package com.valrovan.sdk.callback;

import android.app.Activity;
import android.widget.Toast;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.ErrorCodes;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.exception.SdkError;

class RedirectUrlHandler implements LoginListener<RediretUrlResponse> {
    final ValroVanSdkFacade facade;

    final Activity activity;

    final String url;

    RedirectUrlHandler(ValroVanSdkFacade facade, Activity activity, String url) {
        this.facade = facade;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onStart() {}

    /**
     * Falling back to the stored url means a page still opens when the request fails.
     */
    @Override
    public void onFailure(SdkError error) {
        Toast.makeText(this.activity, ErrorCodes.ErrorInfo.requestFailedMsg, Toast.LENGTH_SHORT).show();
        FloatWebViewActivity.start(this.activity, this.url);
    }

    @Override
    public void onSuccess(RediretUrlResponse t) {
        FloatWebViewActivity.start(this.activity, t.data.getUrl());
    }
}
