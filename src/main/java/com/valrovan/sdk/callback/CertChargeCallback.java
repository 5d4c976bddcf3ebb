/*
 * Captures every argument of a pending charge while the verification screen is open. When
 * CertResult reports the close, onClose does one of two things. It places the order through
 * OrderManager with a new facade ChargeCallback built from the same values plus Config.orderExtra
 * and the saved cp, or it reports failure -107 with certCancelMsg. All fields are final, so the
 * order sent after verification carries the values first requested.
 */
package com.valrovan.sdk.callback;

import android.content.Context;

import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.common.ErrorCodes;
import com.valrovan.sdk.manager.OrderManager;
import com.valrovan.sdk.open.CallbackHandler;

/**
 * 充值前先实名：实名界面打开期间保存下单参数，认证通过后照常下单，否则以 -107 报充值失败。
 */
class CertChargeCallback implements CertResult.CertCallback {
    final ValroVanSdkFacade facade;
    final Context context;
    final long amount;
    final String extension;
    final String roleLevel;
    final String orderId;
    final String goodName;
    final String gameRoleId;
    final String roleName;
    final String serverId;
    final String notifyUrl;
    final String flag;
    final String serverNo;
    final boolean isFixed;
    final CallbackHandler.OnChargeListener listener;
    final String currentCp;

    CertChargeCallback(ValroVanSdkFacade facade, Context context, long amount, String extension, String roleLevel,
                       String orderId, String goodName, String gameRoleId, String roleName, String serverId,
                       String notifyUrl, String flag, String serverNo, boolean isFixed,
                       CallbackHandler.OnChargeListener listener, String currentCp) {
        this.facade = facade;
        this.context = context;
        this.amount = amount;
        this.extension = extension;
        this.roleLevel = roleLevel;
        this.orderId = orderId;
        this.goodName = goodName;
        this.gameRoleId = gameRoleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.notifyUrl = notifyUrl;
        this.flag = flag;
        this.serverNo = serverNo;
        this.isFixed = isFixed;
        this.listener = listener;
        this.currentCp = currentCp;
    }

    @Override
    public void onClose(boolean isCert, boolean isCancel, boolean isAllowOnline, String certMsg) {
        // Only isCert decides the outcome; isAllowOnline and certMsg do not affect whether the
        // order proceeds.
        if (isCert) {
            // Config.orderExtra is read when the screen closes, not when the charge was captured,
            // so a change made while the screen was open is what gets sent.
            OrderManager.getInstance(context).createOrder(context, amount, extension, roleLevel, orderId, goodName,
                    gameRoleId, roleName, serverId, notifyUrl, flag,
                    facade.new ChargeCallback(context, orderId, goodName, amount, serverNo, roleName, roleLevel,
                            isFixed, extension, listener),
                    Config.orderExtra, currentCp);
        } else if (listener != null) {
            listener.onFailure(-107, ErrorCodes.DefaultErrorInfo.certCancelMsg);
        }
    }
}
