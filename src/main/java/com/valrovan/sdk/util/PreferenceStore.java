/*
 * Wraps one private SharedPreferences file, named at construction, in typed get and put methods.
 * Each write opens its own editor and commits synchronously, returning whether the value was
 * stored. Each read returns the given default when the key is absent.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceStore
{
    private Context context = null;
    private SharedPreferences preferences = null;
    private String name;

    public PreferenceStore(Context context, String name)
    {
        this.context = context;
        this.name = name;
        // Fetched once, so the Context must be non-null when the constructor runs.
        preferences = getPreferences();
    }
    
    private SharedPreferences getPreferences()
    {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean putString(String key, String value)
    {
        // commit writes on the calling thread. A null value removes the key, as SharedPreferences
        // defines.
        return preferences.edit().putString(key, value).commit();
    }
    
    public String getString(String key, String defaultValue)
    {
        return preferences.getString(key, defaultValue);
    }
    
    public boolean putBoolean(String key, boolean value)
    {
        return preferences.edit().putBoolean(key, value).commit();
    }
    
    public boolean getBoolean(String key, boolean defaultValue)
    {
        // Reading a key that was stored with another type throws ClassCastException, as in
        // SharedPreferences.
        return preferences.getBoolean(key, defaultValue);
    }
    
    public boolean putFloat(String key, float value)
    {
        return preferences.edit().putFloat(key, value).commit();
    }
    
    public float getFloat(String key, float defaultValue)
    {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean putInt(String key, int value)
    {
        return preferences.edit().putInt(key, value).commit();
    }
    
    public int getInt(String key, int defaultValue)
    {
        return preferences.getInt(key, defaultValue);
    }
    
    public boolean putLong(String key, long value)
    {
        return preferences.edit().putLong(key, value).commit();
    }
    
    public long getLong(String key, long defaultValue)
    {
        return preferences.getLong(key, defaultValue);
    }
    
    public boolean remove(String key)
    {
        return preferences.edit().remove(key).commit();
    }

    /**
     * The SharedPreferences contract says the returned map must not be modified.
     */
    public Map<String, ?> getAll()
    {
        return preferences.getAll();
    }
}
