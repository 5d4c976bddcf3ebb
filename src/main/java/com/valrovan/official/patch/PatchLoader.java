/*
 * Only logs the package name, version, patch flag and code path it is given; nothing is loaded.
 */
package com.valrovan.official.patch;

import android.content.res.Resources;
import android.util.Log;

/**
 * 补丁加载：本包不带补丁，只在日志里记下平台交来的补丁版本。
 */
public class PatchLoader {
	public static void loadPatch(String pkgName, String version, Resources resources, boolean hasPatch, String codePath) {
		Log.i("PatchLoader", "loadPatch " + pkgName + " version = " + version + ", hasPatch = " + hasPatch + ", codePath = " + codePath);
	}
}
