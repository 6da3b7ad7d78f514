/*
 * Defines two built-in color schemes, each putting seven color ints into a DataMap under the same
 * keys. getNum gives the count, so callers can ask get for indexes 0 up to getNum() - 1.
 */
package com.zalvedor.thewatchingdead;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;

/**
 * Built-in color presets for the watch face.
 */
public class StaticPresets {
    /**
     * Must equal the number of cases in set.
     */
    public static int getNum() {
        return 2;
    }


    /**
     * An index outside 0 to 1 matches no case and leaves the map unchanged, so get then returns an
     * empty DataMap.
     */
    static void set(DataMap m, int which) {

        switch (which) {
            case 0:
                // Color.rgb sets full alpha, so rgb(247, 175, 42) is 0xFFF7AF2A.
                m.putInt("DATE_COLOR", Color.rgb(247, 175, 42));
                m.putInt("TIME_COLOR", Color.BLACK);
                m.putInt("POWER_COLOR", Color.rgb(47, 60, 60));

                m.putInt("BOTTOM_COLOR", Color.BLACK);
                m.putInt("BOTTOM_SEC_COLOR", Color.rgb(105, 103, 108));
                m.putInt("INDICATOR_COLOR", Color.BLACK);
                m.putInt("DATE_DESC_COLOR", Color.rgb(93, 92, 96));
                break;
            case 1:
                m.putInt("DATE_COLOR", Color.WHITE);
                m.putInt("TIME_COLOR", Color.WHITE);
                m.putInt("POWER_COLOR", Color.BLACK);

                m.putInt("BOTTOM_COLOR", Color.rgb(247, 175, 42));
                m.putInt("BOTTOM_SEC_COLOR", Color.rgb(247, 175, 42));
                m.putInt("INDICATOR_COLOR", Color.BLACK);
                m.putInt("DATE_DESC_COLOR", Color.rgb(247, 175, 42));
                break;
        }


    }

    public static DataMap get(int which) {
        DataMap ret = new DataMap();
        set(ret, which);
        return ret;
    }


}
