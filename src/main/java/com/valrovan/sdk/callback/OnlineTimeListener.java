/*
 * Connects OnlineTimeReporter to the server. Each reported online time is uploaded with the stored
 * role's id and server id. Each reply goes to a new OnlineResponseHandler, which reaches the
 * facade and the context through this listener.
 */
package com.valrovan.sdk.callback;

import android.content.Context;

import com.valrovan.sdk.manager.OnlineTimeReporter;
import com.valrovan.sdk.vo.GameRoleBean;

class OnlineTimeListener implements OnlineTimeReporter.OnlineTimeCallback {
    final ValroVanSdkFacade facade;

    final Context context;

    final GameRoleBean gameRole;

    OnlineTimeListener(ValroVanSdkFacade facade, Context context, GameRoleBean gameRole) {
        this.facade = facade;
        this.context = context;
        this.gameRole = gameRole;
    }

    @Override
    public void onOnlineTime(long onlineTime) {
        OnlineTimeReporter.getInstance().uploadOnlineTime(this.context, new OnlineResponseHandler(this), this.gameRole.getRoleid(), this.gameRole.getServer_id(), onlineTime);
    }
}
