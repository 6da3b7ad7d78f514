/*
 * Each test starts a local HTTP geocoder on a free port, serving places read from a file, and
 * points the app's LOCATION_SERVICE_URL preference at it. WEATHER_LAST_UPDATE is set to 123 so
 * that a reset to 0 can be seen. Tests type an address into the location dialog, then check the
 * stored preferences and the lines logged under LocationRequest. Replies arrive off the test
 * thread, so tests poll with await before asserting.
 */
package com.zalvedor.thewatchingdead;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import geocode.GeocodeServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Set location" against the geocoding stand-in, which the app's setting points at.
 */
public class LocationTest extends ScreenTest {
    HttpServer server;
    SharedPreferences prefs;

    @Before
    public void startGeocoder() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = GeocodeServer.start(0, Paths.get("stubs/geocode/places.tsv"));
        prefs = activity.getPreferences();
        // commit writes at once, so the app reads these values on the first request.
        prefs.edit().putString("LOCATION_SERVICE_URL", "http://127.0.0.1:" + server.getAddress().getPort())
                .putLong("WEATHER_LAST_UPDATE", 123).commit();
    }

    @After
    public void stopGeocoder() {
        server.stop(0);
    }

    void setLocation(String address) {
        // Row 0 of the weather group opens a dialog whose view is the address field.
        tapRow(WEATHER, 0, 20);
        ((EditText) shadowOf(dialog()).getView()).setText(address);
        press(BUTTON_POSITIVE);
    }

    /** Waits up to 10 s for the reply, which Retrofit hands on on its own thread. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and gives up after 10 s without failing; the assertions that follow
        // report a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    boolean logged(String message) {
        // Only an exact message under the LocationRequest tag counts.
        return ShadowLog.getLogsForTag("LocationRequest").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void knownAddressIsStoredWithItsCoordinates() throws Exception {
        setLocation("Madrid");
        // The manual choice of 1 is stored as soon as OK is pressed, before any reply arrives.
        assertEquals(1, prefInt("WEATHER_LOCATION"));
        // WEATHER_LON is taken as the sign that the reply has been stored.
        await(() -> prefs.contains("WEATHER_LON"));
        assertEquals("Madrid", prefs.getString("WEATHER_UPDATE_ADDRESS", null));
        assertEquals(40.4167754f, prefs.getFloat("WEATHER_LAT", 0), 1e-4f);
        assertEquals(-3.7037902f, prefs.getFloat("WEATHER_LON", 0), 1e-4f);
        // A stored place resets the last update from 123 to 0.
        assertEquals(0, prefs.getLong("WEATHER_LAST_UPDATE", -1));
    }

    @Test
    public void unknownAddressStoresNothing() throws Exception {
        setLocation("Nowhere at all");
        // An address the geocoder does not know is logged as "Location Nope! Nope!" and writes
        // none of the three keys.
        await(() -> logged("Location Nope! Nope!"));
        assertTrue(logged("Location Nope! Nope!"));
        assertFalse(prefs.contains("WEATHER_UPDATE_ADDRESS"));
        assertFalse(prefs.contains("WEATHER_LAT"));
        assertFalse(prefs.contains("WEATHER_LON"));
    }

    @Test
    public void failedReplyIsLoggedAsAFailure() throws Exception {
        // With no handler on the geocode path, the request fails and the app logs "Location Fail".
        server.removeContext("/maps/api/geocode/xml");
        setLocation("Madrid");
        await(() -> logged("Location Fail"));
        assertTrue(logged("Location Fail"));
        assertFalse(prefs.contains("WEATHER_UPDATE_ADDRESS"));
    }

    @Test
    public void emptyTextOrAutomaticSelectsAutomatic() {
        // Empty text selects automatic (0) at once, with no request to wait for.
        setLocation("");
        assertEquals(0, prefInt("WEATHER_LOCATION"));
        assertEquals("Getting Location...", prefs.getString("WEATHER_UPDATE_ADDRESS", null));

        prefs.edit().putInt("WEATHER_LOCATION", 1).putString("WEATHER_UPDATE_ADDRESS", "Madrid").commit();
        tapRow(WEATHER, 0, 20);
        // The negative button also switches a manual location back to automatic.
        press(BUTTON_NEGATIVE);
        assertEquals(0, prefInt("WEATHER_LOCATION"));
        assertEquals("Getting Location...", prefs.getString("WEATHER_UPDATE_ADDRESS", null));
    }
}
