/*
 * Sends the current user's account and token together with the game role fields to /official/role
 * through a PlainResponseListener. With no logged-in user, the callback gets an OfficialException
 * with -104 and no request is sent. A null callback is accepted.
 */
package com.valrovan.official.manager;

import android.content.Context;

import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.common.i18n.Language;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * 角色上报：把当前用户的角色信息发到 /official/role。未登录时不上报。
 */
public class RoleManager {
	private static RoleManager instance;

	public static synchronized RoleManager getInstance() {
		if (instance == null) {
			instance = new RoleManager();
		}
		return instance;
	}

	public void updateRole(Context ctx, GameRoleBean role, ResultCallback<Object> callback) {
		UserBean user = OfficialConfig.currentUser;
		if (user == null) {
			if (callback != null)
				callback.onError(new OfficialException(-104, Language.notLoggedInMessage));
			return;
		}
		// role must be non-null, since its getters are called directly.
		BaseRequest request = new BaseRequest(OfficialConfig.host + "/official/role")
				.put("account", user.getAccount())
				.put("token", user.getToken())
				.put("roleid", role.getRoleid())
				.put("server_id", role.getServer_id())
				.put("rolename", role.getRolename())
				.put("level", role.getLevel())
				.put("type", role.getType())
				.put("vip", role.getVip())
				.put("balance", role.getBalance())
				.put("partyname", role.getPartyname())
				.put("channel", role.getChannel())
				.put("mount", role.getMount())
				.put("sex", role.getSex())
				.put("sword", role.getSword());
		new OkHttpAsyncTask<BaseResponse>(new PlainResponseListener(callback), BaseResponse.class, ctx, false)
				.execute(request);
	}
}
