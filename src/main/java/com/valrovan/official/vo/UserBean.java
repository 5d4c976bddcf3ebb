/*
 * Account record with credentials, token, mobile state and verification flags. Only account,
 * password, need_cert and type have setters; the other fields are read-only here.
 */
package com.valrovan.official.vo;

/**
 * 官方账号：服务器 USER 应答与本地登录记录。
 */
public class UserBean {
	private String account;
	/**
	 * LoginPresenterImpl rejects an empty value here before any request is made.
	 */
	private String password;
	private String union_uid;
	private String token;
	private String mobile;
	private boolean mobile_verified;
	/**
	 * CertPresenter sets this to false on the shared current user after a successful verification.
	 */
	private boolean need_cert;
	/** 0 充值前实名，1 可选，2 强制 */
	private int force_cert;
	private int type;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUnion_uid() {
		return union_uid;
	}

	public String getToken() {
		return token;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean isMobile_verified() {
		return mobile_verified;
	}

	public boolean isNeed_cert() {
		return need_cert;
	}

	public void setNeed_cert(boolean need_cert) {
		this.need_cert = need_cert;
	}

	public int getForce_cert() {
		return force_cert;
	}

	public void setType(int type) {
		this.type = type;
	}
}
