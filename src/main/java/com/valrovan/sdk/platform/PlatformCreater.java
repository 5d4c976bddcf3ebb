package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.BasePlatform;

/**
 * createDefaultPlatform returns a new ValroVanPlatform; createPlatform returns a new GdtPlatform.
 */
public class PlatformCreater {
	public static BasePlatform createDefaultPlatform() {
		return new ValroVanPlatform();
	}

	public static BasePlatform createPlatform() {
		return new GdtPlatform();
	}
}
