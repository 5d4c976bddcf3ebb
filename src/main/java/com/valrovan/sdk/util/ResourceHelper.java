/*
 * Resolves resource ids by name and type in the package of the first Context given to getInstance,
 * using that Context's Resources. The shared instance is created once and reused, and contexts
 * passed later are ignored. Each getter returns what Resources.getIdentifier gives, which is 0
 * when the name is not found, so callers must check before using the id.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class ResourceHelper
{
    private String packageName;
    private Resources resources;
    
    private static ResourceHelper instance;
    
    /**
     * The first context is kept for the life of the process, so passing an Activity keeps that
     * Activity referenced.
     */
    public static ResourceHelper getInstance(Context context){
    	if(instance == null){
    		instance = new ResourceHelper(context);
    	}
    	return instance;
    }
    
    /**
     * The public constructor builds independent instances that leave the shared one unchanged.
     */
    public ResourceHelper(Context context)
    {
    	packageName = context.getPackageName();
        resources = context.getResources();
    }
    
    public int getId(String idName)
    {
        // For example, getId("btn_per_quit") finds the id named btn_per_quit in this package, or
        // returns 0 if there is none.
        return resources.getIdentifier(idName, "id", packageName);
    }

    public int getLayoutId(String layoutName)
    {
        return resources.getIdentifier(layoutName, "layout", packageName);
    }
    
    public int getDrawableId(String drawable)
    {
        return resources.getIdentifier(drawable, "drawable", packageName);
    }

    public int getStyleableId(String styleable)
    {
        return resources.getIdentifier(styleable, "styleable", packageName);
    }

    public int getDimenId(String dimen)
    {
        return resources.getIdentifier(dimen, "dimen", packageName);
    }
    
    public int getAnimId(String anim)
    {
        return resources.getIdentifier(anim, "anim", packageName);
    }
    
    public int getStringId(String string)
    {
        return resources.getIdentifier(string, "string", packageName);
    }

    public int getColorId(String color)
    {
        return resources.getIdentifier(color, "color", packageName);
    }

    public int getStyleId(String style)
    {
        return resources.getIdentifier(style, "style", packageName);
    }

    public int getRawId(String raw)
    {
        return resources.getIdentifier(raw, "raw", packageName);
    }
    
    public int getXmlId(String xml)
    {
        return resources.getIdentifier(xml, "xml", packageName);
    }
    
    public Resources getResources(){
    	return resources;
    }
    
    /**
     * Same mapping as in PatchedResourceHelper: "tw" gives TRADITIONAL_CHINESE, "zh-rCN" splits
     * into language zh with region CN, and any other tag becomes a language-only locale.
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
			// The r prefix follows Android's resource-qualifier form, as in values-zh-rTW. A tag
			// with nothing after the hyphen fails at charAt(0).
			if(region.charAt(0) == 'r') {
				region = region.substring(1);
			}
			locale = new Locale(lan, region);
		} else {
			locale = new Locale(langTag, "");
		}
		return locale;
	}
}
