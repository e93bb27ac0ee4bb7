/*
 * Launches the app from the launcher and checks where it lands: the map screen, with region id
 * "813" and a database folder stored, and with place markers present on both a first and a second
 * start.
 */
package com.soltato.seville;

import android.app.Activity;
import android.widget.TextView;

import com.soltato.seville.helpers.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMapScreenForSeville() {
        Activity activity = AppRunner.startFromLauncher();

        assertTrue(activity instanceof MainActivity);
        // The empty-string defaults make a missing preference fail these assertions instead of
        // passing by chance.
        assertEquals("813", Preferences.getString2("active_app_id", ""));
        assertFalse(Preferences.getString2("db_folder", "").isEmpty());
        assertEquals("Map", ((TextView) activity.findViewById(R.id.main_map)).getText().toString());
        assertEquals("Menu", ((TextView) activity.findViewById(R.id.main_menu)).getText().toString());
    }

    @Test
    public void everyStartShowsPlaceMarkersWithoutACameraMove() {
        // The place lists load while the map comes to rest; a later start reopens the installed region.
        for (int start = 1; start <= 2; start++) {
            MainActivity activity = (MainActivity) AppRunner.startFromLauncher();
            // The start number goes into the message so a failure names which of the two starts
            // showed no markers.
            assertFalse("start " + start, MapScreen.markerIds(activity).isEmpty());
        }
    }
}
