package com.valrovan.official.patch;

import android.content.res.Resources;
import android.util.Log;

/**
 * 补丁加载：本包不带补丁，只记下平台交来的补丁版本与资源。
 */
public class PatchLoader {
	static String sPackageName;
	static String sVersion;
	static Resources sResources;

	public static void loadPatch(String pkgName, String version, Resources resources, boolean hasPatch, String codePath) {
		sPackageName = pkgName;
		sVersion = version;
		sResources = resources;
		Log.i("PatchLoader", "loadPatch " + pkgName + " version = " + version + ", hasPatch = " + hasPatch + ", codePath = " + codePath);
	}
}
