package com.bratenor.infra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the preference stores: typed reads with a default and writes that are committed at
 * once, in the shared preferences file that the subclass names.
 */
public abstract class Prefs {

    private SharedPreferences m_prefs;

    protected Prefs(Context ctx) {
        loadPrefs(ctx);
    }

    protected abstract String getPrefFileName();

    /**
     * (Re)opens the preferences file, so values written by another process are read.
     */
    public void loadPrefs(Context ctx) {
        m_prefs = ctx.getSharedPreferences(getPrefFileName(), Context.MODE_MULTI_PROCESS);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return m_prefs.getBoolean(key, defValue);
    }

    /**
     * Returns whether the value was written.
     */
    protected boolean setBoolean(String key, boolean value) {
        return m_prefs.edit().putBoolean(key, value).commit();
    }

    protected int getInt(String key, int defValue) {
        return m_prefs.getInt(key, defValue);
    }

    protected boolean setInt(String key, int value) {
        return m_prefs.edit().putInt(key, value).commit();
    }

    /**
     * The stored value, or defValue when none is stored; a stored value above maxValue reads as
     * maxValue.
     */
    protected int getInt(String key, int defValue, int maxValue) {
        return Math.min(getInt(key, defValue), maxValue);
    }

    protected long getLong(String key, long defValue) {
        return m_prefs.getLong(key, defValue);
    }

    protected void setLong(String key, long value) {
        m_prefs.edit().putLong(key, value).commit();
    }

    protected String getString(String key, String defValue) {
        return m_prefs.getString(key, defValue);
    }

    protected void setString(String key, String value) {
        m_prefs.edit().putString(key, value).commit();
    }

    /**
     * Returns true when the key was stored and is now removed.
     */
    protected boolean remove(String key) {
        boolean existed = m_prefs.contains(key);
        if (existed) {
            existed = m_prefs.edit().remove(key).commit();
        }
        return existed;
    }
}
