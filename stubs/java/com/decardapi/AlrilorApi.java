/*
 * Stand-in: a small working replacement for the maker's usage-monitoring store, which is not had
 * here. It keeps the counts in the app's SharedPreferences, so they outlive the process.
 */
package com.decardapi;

import android.content.Context;
import android.content.SharedPreferences;

public class AlrilorApi {
    private static final String PREFS = "alrilor_data_monitor";
    private final SharedPreferences preferences;

    public AlrilorApi(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Adds one to the count under key.
     */
    public void calculationCounts(String key) {
        putLongData(key, getDataMonitorLong(key) + 1);
    }

    public void putLongData(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * The value under key, 0 when there is none.
     */
    public long getDataMonitorLong(String key) {
        return preferences.getLong(key, 0);
    }

    public String getDataMonitorString(String key) {
        return String.valueOf(getDataMonitorLong(key));
    }
}
