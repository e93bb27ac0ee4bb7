/*
 * Checks that favourites are kept per active region and keyed by uid: saving uid 2001 again
 * replaces its entry, and the list reads Giralda then My cathedral, so the replaced place moves to
 * the end. Region 814 sees none of region 813's favourites.
 */
package com.soltato.seville.helpers;

import com.soltato.seville.db.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    private static Point place(int uid, String name) {
        Point point = new Point();
        point.uid = uid;
        point.name = name;
        return point;
    }

    @Test
    public void savingAFavouriteReplacesTheSameUidPerRegion() {
        Preferences.setString("active_app_id", "813");
        StoredData.saveFavorite(place(2001, "Cathedral"));
        StoredData.saveFavorite(place(2002, "Giralda"));
        StoredData.saveFavorite(place(2001, "My cathedral"));
        Point[] favourites = StoredData.getFavorites();
        assertEquals(2, favourites.length);
        assertEquals("Giralda My cathedral", favourites[0].name + " " + favourites[1].name);

        Preferences.setString("active_app_id", "814");
        assertEquals(0, StoredData.getFavorites().length);
    }
}
