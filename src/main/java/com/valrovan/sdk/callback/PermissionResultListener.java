/*
 * Permission result handler. It logs each granted permission, one per line, under the tag pipa.
 * When READ_PHONE_STATE is among them, it has PhoneStateHelper read the phone state for the stored
 * activity.
 */
package com.valrovan.sdk.callback;

import android.app.Activity;
import android.util.Log;

import com.valrovan.sdk.manager.PhoneStateHelper;
import com.valrovan.sdk.util.PermissionHelper;

import java.util.ArrayList;

class PermissionResultListener implements PermissionHelper.PermissionCallback {
    final ValroVanSdkFacade facade;

    final Activity activity;

    PermissionResultListener(ValroVanSdkFacade facade, Activity activity) {
        this.facade = facade;
        this.activity = activity;
    }

    @Override
    public void success(ArrayList<String> grantedPermissions) {
        StringBuilder sb = new StringBuilder();
        sb.append("grantedPermissions:\n");
        for (String grantedPermission : grantedPermissions)
            sb.append(grantedPermission).append("\n");
        Log.d("pipa", sb.toString());
        if (grantedPermissions.contains("android.permission.READ_PHONE_STATE"))
            PhoneStateHelper.getInstance(activity).readPhoneState(activity);
    }

    /**
     * Denied permissions are ignored, so after a denial the phone state is not read here.
     */
    @Override
    public void fail(ArrayList<String> deniedPermissions) {}
}
