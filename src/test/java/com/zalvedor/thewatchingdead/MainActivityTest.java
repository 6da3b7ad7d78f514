/*
 * Checks what the app sets up when it starts and what survives when start() builds the activity
 * again from stored preferences. That covers the group titles, the location permission request,
 * the licence dialog, the message routing in the manifest, a stored ambient setting and the owner
 * of the colour picker.
 */
package com.zalvedor.thewatchingdead;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ScreenTest {
    @Test
    public void startShowsTheFiveGroupsAndAsksForLocation() {
        List<String> titles = Arrays.asList("General options", "Ambient Mode Settings",
                "Widget Settings", "Weather Settings", "Presets");
        // The five titles must come in this order and each must also be drawn on the list.
        assertEquals(titles, activity.groupTitles);
        assertTrue(shownTexts().containsAll(titles));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void refusedLicenceShowsAnErrorWhoseOkClosesTheActivity() {
        // Under test the licence check is refused; OK closes the activity and LICENSE_CHECKED
        // stays false.
        assertEquals("License error occurred!", shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getPreferences().getBoolean("LICENSE_CHECKED", false));
    }

    @Test
    public void manifestRoutesPhoneBatteryMessagesToTheService() {
        Intent message = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED",
                Uri.parse("wear://node/phone_battery"));
        assertEquals(PhoneBatteryService.class.getName(), activity.getPackageManager()
                .queryIntentServices(message, 0).get(0).serviceInfo.name);
        message.setData(Uri.parse("wear://node/twd"));
        // Only the phone_battery path reaches the service; the twd path matches no service.
        assertTrue(activity.getPackageManager().queryIntentServices(message, 0).isEmpty());
    }

    @Test
    public void ambientPowerIconStaysOffWhenTheAppStartsAgain() {
        // Row 4 of the ambient group turns AMBIENT_POWER_ICON to 1 (Off); the new activity must
        // read it back and draw the Off colour.
        tapRow(AMBIENT, 4, 20);
        start();
        assertEquals(1, activity.readConfig().getInt("AMBIENT_POWER_ICON"));
        assertEquals(0xFF9E9E9E, checkbox(AMBIENT, 4));
    }

    @Test
    public void colourPickerBelongsToTheActivityCreatedAgain() {
        // A tap 40 pixels from the right edge hits the colour circle. The picker is cancelled, and
        // after the restart it must belong to the new activity, whose OK stores black in
        // DATE_COLOR.
        tapRow(GENERAL, 12, -40);
        press(DialogInterface.BUTTON_NEGATIVE);
        start();
        tapRow(GENERAL, 13, -40);
        assertSame(activity, ((ContextWrapper) dialog().getContext()).getBaseContext());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLACK, prefInt("DATE_COLOR"));
    }
}
