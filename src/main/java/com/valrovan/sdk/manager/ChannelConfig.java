/*
 * Loads channel.properties from the app's assets once, into a process-wide singleton. It then
 * answers whether the channel override is enabled and what its value is. The Context is read only
 * on the first getInstance call.
 */
package com.valrovan.sdk.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道自己的设置值：channel.properties 里 ln_channel_config_enabled=true 时，
 * ln_channel_config_value 代替 ln_fusion_ver（见 SettingResolver）；没有这两个键时不启用。
 */
public class ChannelConfig {
	private static ChannelConfig sInstance;

	private final Properties mProps = new Properties();

	private ChannelConfig(Context context) {
		try {
			// A missing or unreadable file is caught below. The properties stay empty, so
			// isEnabled returns false and getValue returns an empty string.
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
		// Only the text true, in any letter case, enables the override. A missing key parses as
		// false.
		return Boolean.parseBoolean(mProps.getProperty("ln_channel_config_enabled"));
	}

	public String getValue() {
		return mProps.getProperty("ln_channel_config_value", "");
	}
}
