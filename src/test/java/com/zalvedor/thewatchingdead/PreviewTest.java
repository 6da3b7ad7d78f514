/*
 * Draws the header preview and checks that ambient taps, a data broadcast and a widget choice
 * change its pixels, and that destroying the activity stops its redraw loop.
 */
package com.zalvedor.thewatchingdead;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch-face preview in the header: at 411 pixels wide its face spans x 226 to 396 and y 15 to
 * 185, and the bottom widget sits between y 130 and 165.
 */
public class PreviewTest extends ScreenTest {
    Bitmap widget() {
        // The 170-pixel round face keeps a 119-pixel content square centred at x 311, so the
        // widget strip starts at x 251.
        return Bitmap.createBitmap(render(header), 251, 130, 119, 35);
    }

    @Test
    public void tapOnTheWatchTogglesAmbientMode() {
        // This pixel lies inside the face but outside its content, so it shows only the
        // background: grey normally, black in ambient mode.
        assertEquals(0xFF8C8C8C, render(header).getPixel(241, 100));
        tap(header, 311, 100);
        assertEquals(0xFF000000, render(header).getPixel(241, 100));
        tap(header, 311, 100);
        assertEquals(0xFF8C8C8C, render(header).getPixel(241, 100));
    }

    @Test
    public void watchDataBroadcastUpdatesTheWidget() {
        Bitmap before = widget();
        DataMap data = new DataMap();
        data.putInt("STEPS", 42);
        data.putFloat("DISTANCE", 30);
        data.putFloat("CALORIES", 7);
        data.putInt("TIME_FIT", 5);
        data.putFloat("TEMPERATURE", 21);
        // The values travel as DataMap bytes in the watchData extra; idle() lets the receiver run
        // before the check.
        activity.sendBroadcast(new Intent("twdData").putExtra("watchData", data.toByteArray()));
        idle();
        assertFalse(before.sameAs(widget()));
    }

    @Test
    public void listRowDialogStoresTheChoiceAndThePreviewFollows() {
        Bitmap before = widget();
        tapRow(WIDGET, 1, 20);
        // Item 5 is "No widget"; WIDGET_NUM 5 makes the drawer skip the widget, so the strip must
        // change.
        assertEquals("No widget", shadowOf(dialog()).getItems()[5]);
        choose(5);
        assertEquals(5, prefInt("WIDGET_NUM"));
        assertFalse(before.sameAs(widget()));
    }

    @Test
    public void closingTheActivityStopsTheRedrawLoop() {
        assertTrue(header.viewHandler.hasCallbacks(header.updateView));
        controller.destroy();
        // Destroying the activity must remove the pending updateView callback.
        assertFalse(header.viewHandler.hasCallbacks(header.updateView));
    }
}
