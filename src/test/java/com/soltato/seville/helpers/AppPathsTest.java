/*
 * Checks the file names and URL AppPaths derives for the active region; each is built around
 * encodeId of the stored id, "xch" for "813", except the offline map name, which keeps the raw id.
 */
package com.soltato.seville.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class AppPathsTest {

    @Test
    public void namesOfTheActiveRegionUseItsEncodedId() {
        Preferences.setString("active_app_id", "813");

        assertEquals("xch", AppPaths.encodeId("813"));
        assertEquals("xch.sqlite", AppPaths.getSqliteFileName());
        assertEquals("xch.mapbox", AppPaths.getActiveMapboxName());
        assertEquals("xch.json", AppPaths.getJsonFileName());
        assertEquals("picsxch.zip", AppPaths.getPicsZipName());
        assertEquals("bigpicsxch.zip", AppPaths.getBigPicsZipName());
        assertEquals("graphxch.zip", AppPaths.getGraphZipName());
        assertEquals("offlineMap813-gh", AppPaths.getOfflineMapGhName());
        assertEquals("http://files.tile-server.example/calls/GetJson?id=xch", AppPaths.getJsonUrl());
        assertEquals("regions_de.json", AppPaths.getRegionsFileName("de"));
        // A language without its own regions file, here ja, gets the English file name.
        assertEquals("regions_en.json", AppPaths.getRegionsFileName("ja"));
    }

    @Test
    public void encodeIdRejectsANonDigit() {
        // Any non-digit in the id makes encodeId throw.
        assertThrows(RuntimeException.class, () -> AppPaths.encodeId("81a"));
    }
}
