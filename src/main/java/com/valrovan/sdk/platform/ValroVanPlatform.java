/*
 * Adapts the official Api to the BasePlatform contract. init builds an AppInfo from the properties
 * and Config, loads patches, starts the official SDK and registers a user listener. That listener
 * forwards login and logout results to CallbackHandler. Every other method forwards to mApi, so
 * init must run first, and until then each forward is skipped. When ValroVanSdkFacade reports a
 * repackaged build, a login success goes through doFusionSdkLogin instead of straight to
 * CallbackHandler.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.patch.PatchLoader;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.callback.ValroVanSdkFacade;
import com.valrovan.sdk.common.BasePlatform;
import com.valrovan.sdk.common.Config;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ValroVanPlatform extends BasePlatform {
	/**
	 * Set only by init; every other method checks it for null and does nothing before init has
	 * run, except exit, which then reports a game exit.
	 */
	private Api mApi;

	@Override
	public void init(final Activity activity, Properties props, final CallbackHandler.OnInitListener listener) {
		mApi = Api.getInstance();
		AppInfo appInfo = new AppInfo();
		// A key missing from props gives null from getProperty, and that null is passed into
		// AppInfo unchanged; host and language come from the static Config instead.
		appInfo.setAppId(props.getProperty("ln_appid"));
		appInfo.setAppSeceret(props.getProperty("ln_appkey"));
		appInfo.setAdVer(props.getProperty("ln_fusion_ver"));
		appInfo.setHost(Config.host);
		appInfo.setLanguage(Config.language);

		// Runs before valroVanInit, so patch loading comes ahead of SDK initialization.
		PatchLoader.loadPatch(LnPatchContext.getPackageName(activity),
				LnPatchContext.getVersion(),
				LnPatchContext.getResources(activity),
				LnPatchContext.hasPatch(),
				LnPatchContext.getCodePath(activity));
		// The init result reaches the caller only through these callbacks; a null listener is
		// tolerated and the result is then dropped.
		mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
			public void onSuccess() {

				// Copies the anti-addiction flag only on success. After a failed init, or without a
				// fusion init result (not repackaged), the official config keeps its own value.
				if (Config.initResult != null) OfficialConfig.AppConfig.isAntiAddiction = Config.initResult.isAntiAddiction();
				if (listener != null) {
					listener.onSuccess();
				}
			}

			public void onFailure(int code, String msg) {
				if (listener != null) {
					listener.onFailure(code, msg);
				}
			}
		});

		//登录回调
		CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
			public void onLogout() {
				CallbackHandler.onLogoutSuccess();
			}

			public void onLoginSuccess(final String account, final String unionUid, final String loginToken) {
				// In a repackaged build the three official login values are handed to
				// doFusionSdkLogin and are not reported to CallbackHandler from here.
				if (ValroVanSdkFacade.isRepackaged()) {
					doFusionSdkLogin(activity, account, unionUid, loginToken);
				} else {
					CallbackHandler.onLoginSuccess(account, unionUid, loginToken);
				}
			}

			public void onLoginFailure(int code, String msg) {
				CallbackHandler.onLoginFailure(code, msg);
			}
		});
	}

	@Override
	public void login(Activity activity) {
		if (mApi != null) {
			mApi.valroVanLogin(activity);
		}
	}

	/**
	 * Starts the official login, then registers a user listener that, unlike the one from init,
	 * can pass a repackaged login result to the given listener.
	 */
	public void login(final Activity activity, final LoginListener<LoginResponse> listener) {
		if (mApi != null) {
			mApi.valroVanLogin(activity);

			CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
				public void onLogout() {
					CallbackHandler.onLogoutSuccess();
				}

				public void onLoginSuccess(final String account, final String unionUid, final String loginToken) {
					if (ValroVanSdkFacade.isRepackaged()) {
						// With a listener, the overload taking true and the listener is used; with
						// none, this falls back to the same four-argument call that init's
						// listener makes.
						if (listener != null) {
							doFusionSdkLogin(activity, true, listener, account, unionUid, loginToken);
						} else {
							doFusionSdkLogin(activity, account, unionUid, loginToken);
						}
					} else {
						CallbackHandler.onLoginSuccess(account, unionUid, loginToken);
					}
				}

				public void onLoginFailure(int code, String msg) {
					CallbackHandler.onLoginFailure(code, msg);
				}
			});
		}
	}

	@Override
	public void logout(Activity activity) {
		if (mApi != null) {
			mApi.valroVanLogout(activity);
		}
	}

	@Override
	public void exit(Activity activity, final CallbackHandler.OnExitListener listener) {
		if (mApi != null) {
			mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
				public void onGameExit() {
					if (listener != null) {
						listener.onGameExit();
					}
				}

				public void onChannelExit() {
					if (listener != null) {
						listener.onChannelExit();
					}
				}
			});
		} else {
			// Without init there is no official exit flow, so the game is told to exit directly.
			if (listener != null) {
				listener.onGameExit();
			}
		}
	}

	@Override
	public void setRoleData(Context context, GameRoleBean gameRoleBean) {
		if (mApi != null) {
			// Copies all twelve role fields one by one into the official SDK's own GameRoleBean
			// type, which is the type mApi.setRoleData takes.
			com.valrovan.official.vo.GameRoleBean bean = new com.valrovan.official.vo.GameRoleBean();
			bean.setBalance(gameRoleBean.getBalance());
			bean.setChannel(gameRoleBean.getChannel());
			bean.setLevel(gameRoleBean.getLevel());
			bean.setMount(gameRoleBean.getMount());
			bean.setPartyname(gameRoleBean.getPartyname());
			bean.setRoleid(gameRoleBean.getRoleid());
			bean.setRolename(gameRoleBean.getRolename());
			bean.setServer_id(gameRoleBean.getServer_id());
			bean.setSex(gameRoleBean.getSex());
			bean.setSword(gameRoleBean.getSword());
			bean.setType(gameRoleBean.getType());
			bean.setVip(gameRoleBean.getVip());
			mApi.setRoleData(context, bean);
		}
	}

	//Activity 生命周期
	@Override
	public void onCreate(Activity activity) {
		// This and each of the lifecycle forwards below do nothing until init has set mApi.
		if (mApi != null) {
			mApi.onCreate(activity);
		}
	}

	@Override
	public void onStop(Activity activity) {
		if (mApi != null) {
			mApi.onStop(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (mApi != null) {
			mApi.onDestroy(activity);
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (mApi != null) {
			mApi.onResume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (mApi != null) {
			mApi.onPause(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (mApi != null) {
			mApi.onStart(activity);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		if (mApi != null) {
			mApi.onRestart(activity);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (mApi != null) {
			mApi.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mApi != null) {
			mApi.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected JSONObject getLoginParam(String... param) throws JSONException {
		JSONObject loginParam = new JSONObject();
		loginParam.put("account", param[0]);
		loginParam.put("union_uid", param[1]);
		loginParam.put("login_token", param[2]);
		return loginParam;
	}

	@Override
	public void parseOrderAndPay(Context context, JsonObject data, final CallbackHandler.OnChargeListener listener) {
		if (mApi != null) {
			// Every key read here must be present, because get returns null for a missing key and
			// the following call then throws; gold is read as a long and cp_isFixed as a boolean.
			String ext = data.get("ext").getAsString();
			long gold = data.get("gold").getAsLong();
			String orderId = data.get("order_id").getAsString();
			String cp_goodName = data.get("cp_goodName").getAsString();
			String cp_serverNo = data.get("cp_serverNo").getAsString();
			String cp_roleName = data.get("cp_roleName").getAsString();
			String cp_rolelevel = data.get("cp_rolelevel").getAsString();
			boolean cp_isFixed = data.get("cp_isFixed").getAsBoolean();
			mApi.valroVanCharge(context, orderId, cp_goodName, gold, cp_serverNo, cp_roleName, cp_rolelevel, cp_isFixed, ext, new CallbackHelper.OnChargeListener() {
				public void onSuccess(PayResult result) {
					if (listener != null) {
						// Only amount and pay identify are copied from the official PayResult into
						// the SDK's own PayResult type.
						com.valrovan.sdk.vo.PayResult payResult = new com.valrovan.sdk.vo.PayResult();
						payResult.setAmount(result.getAmount());
						payResult.setPayIdentify(result.getPayIdentify());
						listener.onSuccess(payResult);
					}
				}

				public void onFailure(int code, String msg) {
					if (listener != null) {
						listener.onFailure(code, msg);
					}
				}
			});
		}
	}
}
