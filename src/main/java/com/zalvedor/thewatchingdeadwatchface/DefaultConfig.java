/*
 * Converts watch face settings between SharedPreferences and a Wearable DataMap. Reading goes
 * through get, which calls tryInt or tryFloat once per listed key, so each key is copied with its
 * stored value or a built-in default. In default mode every listed key lands in the map; in
 * no-defaults mode only keys already stored are copied. saveConfig runs the other way, writing
 * each DataMap entry to a preferences editor by its detected type and committing at the end.
 */
package com.zalvedor.thewatchingdeadwatchface;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;

public class DefaultConfig {
    /**
     * Puts the stored int, or def when the key is absent, into config; with noDefaults set, a key
     * missing from prefs is left out of config rather than filled with def.
     */
    static void tryInt(String key, int def, DataMap config, SharedPreferences prefs, boolean noDefaults) {
        if(!noDefaults || prefs.contains(key))
            config.putInt(key, prefs.getInt(key, def));
    }

    static void tryFloat(String key, float def, DataMap config, SharedPreferences prefs, boolean noDefaults) {
        if(!noDefaults || prefs.contains(key))
            config.putFloat(key, prefs.getFloat(key, def));
    }

    /**
     * Full snapshot where every key listed in get is present, e.g. HOUR_FORMAT comes out as 1 when
     * nothing is stored.
     */
    public static DataMap getWithDefaults(SharedPreferences pref) {
        return get(pref, false);
    }
    /**
     * Only keys already stored in prefs appear, so an empty prefs file gives an empty map.
     */
    public static DataMap getWithoutDefaults(SharedPreferences pref) {
        return get(pref, true);
    }

    private static DataMap get(SharedPreferences pref, boolean noDefaults) {
        DataMap config = new DataMap();

        tryInt("HOUR_FORMAT", 1, config, pref, noDefaults);
        tryInt("NOTIFICATIONS_AMBIENT", 0, config, pref, noDefaults);
        tryInt("VIBRATE", 0, config, pref, noDefaults);
        tryInt("LEADING_ZERO", 0, config, pref, noDefaults);
        tryInt("DATE_COLOR", Color.rgb(247, 175, 42), config, pref, noDefaults);
        tryInt("DATE_DESC_COLOR", Color.rgb(93, 92, 96), config, pref, noDefaults);
        tryInt("POWER_COLOR", Color.BLACK, config, pref, noDefaults);
        tryInt("BOTTOM_COLOR", Color.BLACK, config, pref, noDefaults);
        tryInt("BOTTOM_SEC_COLOR", Color.rgb(105, 103, 108), config, pref, noDefaults);
        tryInt("INDICATOR_COLOR", Color.BLACK, config, pref, noDefaults);
        tryInt("SHOW_INDICATOR", 0, config, pref, noDefaults);
        tryInt("TIME_COLOR", Color.BLACK, config, pref, noDefaults);
        tryInt("POWER_ICONS", 0, config, pref, noDefaults);
        tryInt("SHOW_DOW", 0, config, pref, noDefaults);
        tryInt("USE_ANIMATION", 0, config, pref, noDefaults);
        tryFloat("ANIM_SPEED", 0.95f, config, pref, noDefaults);
        tryInt("ANIMATION_NUMBER", 0, config, pref, noDefaults);
        tryInt("DATE_DESCRIPTION", 0, config, pref, noDefaults);
        tryInt("DATE_FORMAT", 0, config, pref, noDefaults);
        tryInt("TRANSLUCENT_CARDS", 1, config, pref, noDefaults);
        tryInt("SMALL_CARDS", 1, config, pref, noDefaults);
        tryInt("AMBIENT_INDICATOR", 0, config, pref, noDefaults);
        tryInt("AMBIENT_SHOW_DOW", 0, config, pref, noDefaults);
        tryInt("AMBIENT_WIDGET", 1, config, pref, noDefaults);
        tryInt("AMBIENT_POWER_ICON", 0, config, pref, noDefaults);
        tryFloat("PHONE_BATTERY", 0.5f, config, pref, noDefaults);
        tryFloat("AMBIENT_COLOR", 1.0f, config, pref, noDefaults);
        tryInt("BACKLIGHT", 0, config, pref, noDefaults);
        tryInt("DATE_DESC_AMBIENT", 0, config, pref, noDefaults);
        tryInt("GOOGLE_FIT", 0, config, pref, noDefaults);
        tryInt("WIDGET_NUM", 0, config, pref, noDefaults);
        tryInt("WEATHER_PROVIDER", 0, config, pref, noDefaults);
        tryInt("WEATHER_UPDATE_TIME", 0, config, pref, noDefaults);
        tryInt("WEATHER_LOCATION", 0, config, pref, noDefaults);
        tryInt("WEATHER_UNIT", 0, config, pref, noDefaults);

        return config;
    }

    public static void saveConfig(SharedPreferences.Editor preferences, DataMap config) {
        for(String key : config.keySet()) {
            // This key is written as a long, a type the int, float and string probes below do not
            // cover.
            if(key.equals("WEATHER_LAST_UPDATE")) {
                preferences.putLong(key, config.getLong(key, 0));
            } else {
                // Probe the value type with sentinel defaults: int, then float, then string
                int temp = config.getInt(key, 1234567);
                // getInt yields the sentinel when the key is missing or holds another type, so a
                // different value is taken as a real int.
                if(temp != 1234567) {
                    preferences.putInt(key, temp);
                } else {
                    float f = config.getFloat(key, 1234567f);
                    if(f != 1234567f) {
                        preferences.putFloat(key, f);
                    } else {
                        // Entries of any other type fail all three probes and are not written.
                        String s = config.getString(key, "defaultString");
                        if(!s.equals("defaultString"))
                            preferences.putString(key, s);
                    }
                }
            }
        }
        // commit writes synchronously, so the saved values are persisted before this method
        // returns.
        preferences.commit();
    }
}
