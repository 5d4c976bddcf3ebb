/*
 * Gives name-to-id lookups for every resource type through one lazily built shared instance, and
 * switches the locale once at construction. Each getter is a single getIdentifier call on the
 * stored Resources and package name, so it returns 0 when no resource of that name and type
 * exists.
 */
package com.valrovan.sdk.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.Config;

import java.util.Locale;

/**
 * Same lookups as ResourceHelper, but package and resources come from LnPatchContext for
 * Config.currentActivity, with Config.language applied to them.
 */
public class PatchedResourceHelper {
	private String packageName;
	private Resources resources;

	private static PatchedResourceHelper instance;

	/**
	 * Created on first call from Config.currentActivity, so that must be set first; later changes to
	 * Config.currentActivity are not picked up.
	 */
	public static PatchedResourceHelper getInstance() {
		if (instance == null) {
			instance = new PatchedResourceHelper();
		}
		return instance;
	}

	/**
	 * Public, so callers can also build a fresh instance that reads the current activity and
	 * language, apart from the shared one.
	 */
	public PatchedResourceHelper() {
		packageName = LnPatchContext.getPackageName(Config.currentActivity);
		resources = LnPatchContext.getResources(Config.currentActivity);
		// Must run after resources is assigned, because it changes that Resources object's
		// configuration so that later string and layout lookups use the chosen locale.
		applyLocale();
	}

	/**
	 * Can be called again after Config.language changes; it updates the same Resources object
	 * obtained at construction.
	 */
	public void applyLocale() {
		// A null language leaves the locale as it is, while an empty string maps to the device
		// default in parseLocale.
		if (Config.language != null) {
			Configuration configuration = resources.getConfiguration();
			configuration.locale = parseLocale(Config.language);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}

	public int getId(String idName) {
		return resources.getIdentifier(idName, "id", packageName);
	}

	public int getLayoutId(String layoutName) {
		return resources.getIdentifier(layoutName, "layout", packageName);
	}

	public int getDrawableId(String drawable) {
		return resources.getIdentifier(drawable, "drawable", packageName);
	}

	public int getStyleableId(String styleable) {
		return resources.getIdentifier(styleable, "styleable", packageName);
	}

	public int getDimenId(String dimen) {
		return resources.getIdentifier(dimen, "dimen", packageName);
	}

	public int getAnimId(String anim) {
		return resources.getIdentifier(anim, "anim", packageName);
	}

	public int getStringId(String string) {
		return resources.getIdentifier(string, "string", packageName);
	}

	public int getColorId(String color) {
		return resources.getIdentifier(color, "color", packageName);
	}

	public int getStyleId(String style) {
		return resources.getIdentifier(style, "style", packageName);
	}

	public int getRawId(String raw) {
		return resources.getIdentifier(raw, "raw", packageName);
	}

	public int getXmlId(String xml) {
		return resources.getIdentifier(xml, "xml", packageName);
	}

	public Resources getResources() {
		return resources;
	}

	/**
	 * Maps zh, tw and en to fixed locales. Any other tag with a hyphen after position 0 is split
	 * at the first hyphen, and a leading r on the region is dropped, so "pt-rBR" and "pt-BR" both
	 * give language pt with region BR.
	 */
	private Locale parseLocale(String langTag) {
		Locale locale;
		if ("".equals(langTag)) {
			locale = Locale.getDefault();
		} else if ("zh".equals(langTag)) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if ("tw".equals(langTag)) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if ("en".equals(langTag)) {
			locale = Locale.ENGLISH;
		} else if (langTag.indexOf("-") > 0) {
			int index = langTag.indexOf("-");
			String lan = langTag.substring(0, index);
			String region = langTag.substring(index + 1);
			if (region.charAt(0) == 'r') {
				region = region.substring(1);
			}
			locale = new Locale(lan, region);
		} else {
			locale = new Locale(langTag, "");
		}
		return locale;
	}
}
