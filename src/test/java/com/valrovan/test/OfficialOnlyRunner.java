/*
 * Robolectric runner that swaps the resource pack, copying the build-system properties and
 * renaming app.ap_ to official.ap_ in the android_resource_apk path.
 */
package com.valrovan.test;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class on the official-only build: the same pack without assets/ln_version.properties,
 * as a channel ships the not-repackaged SDK.
 */
public class OfficialOnlyRunner extends RobolectricTestRunner {
	public OfficialOnlyRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		// The copy keeps the parent's Properties object unchanged.
		properties.putAll(super.getBuildSystemApiProperties());
		String pack = properties.getProperty("android_resource_apk");
		// replace renames every app.ap_ in the path, and a missing property throws
		// NullPointerException.
		properties.setProperty("android_resource_apk", pack.replace("app.ap_", "official.ap_"));
		return properties;
	}
}
