/*
 * Static factories that each build one BaseRequest. request prefixes Config.host to the path, and
 * each factory then adds form fields from its arguments and from Config. Every call after login
 * sends Config.session, so it depends on the login flow having set that value, and nothing here
 * checks it. The keys below are the field names the server receives.
 */
package com.valrovan.sdk.oknet;

import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;

/**
 * 生成发往融合服务器（Config.host）的每个请求。
 */
public class NetMsgHandler {
	private static BaseRequest request(String path) {
		// Plain string concatenation, so a host ending in a slash produces a double slash before
		// the path.
		return new BaseRequest(Config.host + path);
	}

	public static BaseRequest createInitRequest() {
		return request("/fusion/init")
				.put("appid", Config.fusionAppId)
				.put("appkey", Config.fusionAppKey)
				.put("channel", Config.channel)
				.put("fusion_ver", Config.fusionVer)
				.put("ver_game", Config.verGame);
	}

	/**
	 * @param loginParam 平台 getLoginParam 的结果：account、union_uid、login_token
	 */
	public static BaseRequest createLoginRequest(JSONObject loginParam) {
		// optString returns an empty string for a missing key, so absent fields are sent empty
		// instead of failing. loginParam itself must not be null.
		return request("/fusion/login")
				.put("appid", Config.fusionAppId)
				.put("channel", Config.channel)
				.put("account", loginParam.optString("account"))
				.put("union_uid", loginParam.optString("union_uid"))
				.put("token", loginParam.optString("login_token"));
	}

	public static BaseRequest createOrderRequest(long amount, String extension, String roleLevel, String orderId,
			String goodName, String roleId, String roleName, String serverId, String notifyUrl, String flag,
			String extra, String cp) {
		// amount is sent as its decimal text. Null strings become empty values through
		// BaseRequest.put.
		return request("/fusion/order")
				.put("session", Config.session)
				.put("amount", amount)
				.put("ext", extension)
				.put("role_level", roleLevel)
				.put("cp_order_id", orderId)
				.put("good_name", goodName)
				.put("role_id", roleId)
				.put("role_name", roleName)
				.put("server_id", serverId)
				.put("notify_url", notifyUrl)
				.put("flag", flag)
				.put("extra", extra)
				.put("cp", cp);
	}

	public static BaseRequest createOnlineTimeRequest(String roleId, String serverId, long onlineTime) {
		return request("/fusion/online")
				.put("session", Config.session)
				.put("role_id", roleId)
				.put("server_id", serverId)
				.put("online_time", onlineTime);
	}

	public static BaseRequest createRoleRequest(GameRoleBean role) {
		// Every getter result goes through put, so numbers become text and nulls become empty
		// strings. role itself must not be null.
		return request("/fusion/role")
				.put("session", Config.session)
				.put("roleid", role.getRoleid())
				.put("server_id", role.getServer_id())
				.put("rolename", role.getRolename())
				.put("level", role.getLevel())
				.put("type", role.getType())
				.put("vip", role.getVip())
				.put("balance", role.getBalance())
				.put("partyname", role.getPartyname())
				.put("sex", role.getSex())
				.put("sword", role.getSword())
				.put("mount", role.getMount())
				.put("channel", role.getChannel())
				.put("role_create_time", role.getRoleCreateTime())
				.put("ext", role.getExt());
	}

	public static BaseRequest createRedirectUrlRequest(String url) {
		return request("/fusion/redirect")
				.put("session", Config.session)
				.put("url", url);
	}
}
