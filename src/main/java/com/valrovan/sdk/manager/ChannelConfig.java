package com.valrovan.sdk.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道的广告版本设置：channel.properties 里的 ln_fusion_ad_ver。填了它的渠道包
 * 用它代替 ln_fusion_ver（见 SettingResolver）。
 */
public class ChannelConfig {
	private static ChannelConfig sInstance;

	private final Properties mProps = new Properties();

	private ChannelConfig(Context context) {
		try {
			InputStream in = context.getAssets().open("channel.properties");
			mProps.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized ChannelConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChannelConfig(context);
		}
		return sInstance;
	}

	public boolean isEnabled() {
		return mProps.containsKey("ln_fusion_ad_ver");
	}

	public String getValue() {
		return mProps.getProperty("ln_fusion_ad_ver", "");
	}
}
