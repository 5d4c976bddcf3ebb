/*
 * Holds an app id and secret; setters store values without checks, and unset fields read as null.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏的应用标识与密钥（不走融合包时交给官方 SDK）。
 */
public class AppInfo {
	private String appId;
	private String appSeceret;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSeceret() {
		return appSeceret;
	}

	public void setAppSeceret(String appSeceret) {
		this.appSeceret = appSeceret;
	}
}
