/*
 * Works the settings list with taps and checks the stored preferences, the drawn texts and
 * colours, and the header's copied colour. The test covers On/Off rows, colour rows, the slider,
 * the weather rows, the refresh countdown, presets, and a drag that must not count as a tap.
 */
package com.zalvedor.thewatchingdead;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchViewTest extends ScreenTest {
    @Test
    public void twoValueRowsCycleAndStoreTheirValue() {
        // VIBRATE 0 draws the On colour; the tap stores 1 and draws the Off colour.
        assertEquals(0xFF2E7D32, checkbox(GENERAL, 0));
        tapRow(GENERAL, 0, 20);
        assertEquals(1, prefInt("VIBRATE"));
        assertEquals(0xFF9E9E9E, checkbox(GENERAL, 0));
        tapRow(GENERAL, 0, 20);
        assertEquals(0, prefInt("VIBRATE"));

        // Row 5 is DATE_FORMAT; two taps take it to 1 and back to 0.
        tapRow(GENERAL, 5, 20);
        assertEquals(1, prefInt("DATE_FORMAT"));
        tapRow(GENERAL, 5, 20);
        assertEquals(0, prefInt("DATE_FORMAT"));
    }

    @Test
    public void colourRowsPickCopyAndPaste() {
        // In a 411-pixel list Copy starts at x 242, Paste at 289 and the colour circle at 347.
        int orange = Color.rgb(247, 175, 42);
        // Copy on row 13 takes that row's orange into the header, and Paste on row 12 writes it
        // into TIME_COLOR.
        tapRow(GENERAL, 13, 260);
        assertEquals(orange, header.getCopyColor());
        tapRow(GENERAL, 12, 300);
        assertEquals(orange, prefInt("TIME_COLOR"));

        tapRow(GENERAL, 13, -40);
        press(BUTTON_POSITIVE);
        assertEquals(Color.BLACK, prefInt("DATE_COLOR"));

        render(header);
        // A tap at this point of the header clears the copied colour to 0.
        tap(header, 35, 165);
        assertEquals(0, header.getCopyColor());
    }

    @Test
    public void brightnessSliderStoresTheTappedFraction() {
        int left = list.getWidth() / 2;
        // The slider runs from half the width to 16 pixels from the right. In a 411-pixel list
        // that is 205 to 395, so a quarter, 47 pixels in, gives about 0.247, within the 0.01
        // tolerance.
        tapRow(AMBIENT, 6, left + (list.getWidth() - 16 - left) / 4);
        assertEquals(0.25f, activity.getPreferences().getFloat("AMBIENT_COLOR", -1), 0.01f);
    }

    @Test
    public void weatherProviderSwitchesTheUpdateTimeList() {
        tapRow(WEATHER, 2, 20);
        // With the first provider the update-time list has six items.
        assertEquals(6, shadowOf(dialog()).getItems().length);
        choose(5);
        assertEquals(5, prefInt("WEATHER_UPDATE_TIME"));

        activity.getPreferences().edit().putLong("WEATHER_LAST_UPDATE", 123).commit();
        tapRow(WEATHER, 1, 20);
        // Changing the provider stores 1 and resets the last update from 123 to 0; the new list's
        // item 4 is "24h".
        assertEquals(1, prefInt("WEATHER_PROVIDER"));
        assertEquals(0, activity.getPreferences().getLong("WEATHER_LAST_UPDATE", -1));
        tapRow(WEATHER, 2, 20);
        assertEquals("24h", shadowOf(dialog()).getItems()[4]);
        choose(4);
        assertEquals(4, prefInt("WEATHER_UPDATE_TIME"));
    }

    @Test
    public void weatherRowsShowTheUnitTheAddressAndTheLastUpdate() {
        // The defaults draw Celsius, the address placeholder and "-" for a weather update that has
        // never happened.
        assertTrue(shownTexts().containsAll(Arrays.asList("Celsius", "Getting Location...", "-")));
        tapRow(WEATHER, 3, 20);
        assertEquals(1, prefInt("WEATHER_UNIT"));
        // The time is built in the default zone, and the row shows it as year-month-day
        // hour:minute.
        long update = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 21, 42).getTimeInMillis();
        activity.getPreferences().edit().putString("WEATHER_UPDATE_ADDRESS", "Madrid")
                .putLong("WEATHER_LAST_UPDATE", update).commit();
        assertTrue(shownTexts().containsAll(Arrays.asList("Fahrenheit", "Madrid", "2026-12-17 21:42")));
    }

    @Test
    public void manualRefreshResetsTheLastUpdateOnceInFiveMinutes() {
        // The countdown must not move with the zone's offset, here UTC+5:30.
        TimeZone zone = TimeZone.getDefault();
        // The zone is restored in finally so the tests that follow keep the default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertTrue(shownTexts().contains("Refresh now"));
            // The first tap resets 123 to 0; the second, within five minutes, leaves 123 in place.
            for (long expected : new long[]{0, 123}) {
                activity.getPreferences().edit().putLong("WEATHER_LAST_UPDATE", 123).commit();
                tapRow(WEATHER, 6, 20);
                assertEquals(expected, activity.getPreferences().getLong("WEATHER_LAST_UPDATE", -1));
            }
            // The countdown then shows minutes and seconds under five minutes, such as "04:59".
            assertTrue(shownTexts().stream().anyMatch(text -> text.matches("04:[0-5][0-9]")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void presetsSaveRenameDeleteAndLoad() {
        // Row 0 saves the current config as "Custom 1", whose TIME_COLOR is black.
        tapRow(PRESETS, 0, 20);
        assertTrue(activity.getPresetNames().contains("Custom 1"));
        assertEquals(Color.BLACK, activity.readConfig("Custom 1").getInt("TIME_COLOR"));

        tapRow(PRESETS, 1, 20);
        // Option 1 renames; an empty name is refused with a message.
        choose(1);
        ((EditText) shadowOf(dialog()).getView()).setText("");
        press(BUTTON_POSITIVE);
        assertEquals("The new name is empty", shadowOf(dialog()).getMessage());

        tapRow(PRESETS, 1, 20);
        // Option 2 deletes, leaving three rows in the presets group.
        choose(2);
        press(BUTTON_POSITIVE);
        assertFalse(activity.getPresetNames().contains("Custom 1"));
        assertEquals(3, activity.getPresetsGroup().elems.size());

        tapRow(PRESETS, 2, 20);
        // Loading the first preset sets TIME_COLOR to white, which Copy on row 12 then picks up.
        choose(0);
        assertEquals(Color.WHITE, prefInt("TIME_COLOR"));
        tapRow(GENERAL, 12, 260);
        assertEquals(Color.WHITE, header.getCopyColor());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void dragsAndTitleTapsChangeNoSetting() {
        tap(list, 20, list.titleHeight / 2);
        int y = rowTop(GENERAL, 0) + list.rowHeight / 2;
        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        touch(list, MotionEvent.ACTION_MOVE, 20, y - 2 * list.rowHeight);
        touch(list, MotionEvent.ACTION_UP, 20, y - 2 * list.rowHeight);
        assertEquals(-1, prefInt("VIBRATE"));
        assertEquals(-1, prefInt("LEADING_ZERO"));
        tap(list, 20, y);
        assertEquals(-1, prefInt("VIBRATE"));
        assertEquals(1, prefInt("LEADING_ZERO"));
    }
}
