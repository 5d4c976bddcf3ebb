/*
 * Returns the channel config value when that config is enabled and the value is non-empty.
 * Otherwise it returns defaultValue, for example when the config is disabled.
 */
package com.valrovan.sdk.callback;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.sdk.manager.ChannelConfig;

public class SettingResolver {

    public static String resolveValue(Context context, String defaultValue) {
        ChannelConfig ccfg = ChannelConfig.getInstance(context);
        if (ccfg.isEnabled() && !TextUtils.isEmpty(ccfg.getValue())) {
            return ccfg.getValue();
        }

        return defaultValue;
    }
}
