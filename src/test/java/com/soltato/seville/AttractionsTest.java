/*
 * Drives the map screen from launch. It opens the attractions layer and checks the category chips,
 * then toggles chips and compares the visible marker uids. Finally it opens the list, filters it
 * by typed text and picks a row. Each marker check waits through settleUntil, because markers
 * appear only after background work posts back to the main looper.
 */
package com.soltato.seville;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.soltato.seville.fragments.AttractionsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import static com.soltato.seville.MapScreen.fragment;
import static com.soltato.seville.MapScreen.markerIds;
import static com.soltato.seville.MapScreen.rows;
import static com.soltato.seville.MapScreen.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The attractions, their category chips and the attractions list. */
@RunWith(RobolectricTestRunner.class)
public class AttractionsTest {

    /**
     * A TreeSet keeps the uids sorted, so a failing comparison prints both sets in a readable
     * order.
     */
    private static Set<String> ids(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    /**
     * Clicks the chip, waits until the markers match, then asserts, so a timeout fails with the
     * expected and actual sets shown.
     */
    private static void toggle(MainActivity main, Chip chip, Set<String> expected) {
        chip.performClick();
        settleUntil(() -> markerIds(main).equals(expected));
        assertEquals(expected, markerIds(main));
    }

    @Test
    public void chipsFilterTheAttractionsAndTheListCentresThePick() {
        MainActivity main = (MainActivity) AppRunner.startFromLauncher();
        main.findViewById(R.id.main_attractions).performClick();
        // All 25 attractions show while no chip is checked.
        settleUntil(() -> markerIds(main).size() == 25);
        assertEquals(25, markerIds(main).size());
        assertEquals("All attractions", ((TextView) main.findViewById(R.id.main_category_title)).getText().toString());

        // One chip per category and language, English first, none twice.
        ChipGroup chips = main.findViewById(R.id.attractions_cats_container);
        // The chip row must be on screen, not just filled.
        assertTrue(main.findViewById(R.id.main_hsv).isShown());
        Set<String> titles = new HashSet<>();
        // add returns false on a repeated title, which fails the test.
        for (int i = 0; i < chips.getChildCount(); i++) {
            assertTrue(titles.add(((Chip) chips.getChildAt(i)).getText().toString()));
        }
        // 30 distinct titles across all categories and languages.
        assertEquals(30, titles.size());
        Chip churches = (Chip) chips.getChildAt(0);
        Chip palaces = (Chip) chips.getChildAt(1);
        assertEquals("Churches in Seville Palaces in Seville", churches.getText() + " " + palaces.getText());

        // Checked chips narrow the markers to their categories (wiki_category); none checked shows all.
        Set<String> all = markerIds(main);
        // Churches alone give three uids. Adding palaces joins its five. Unchecking churches
        // leaves only those five. Unchecking palaces, the last checked chip, brings back every
        // marker.
        toggle(main, churches, ids("2001", "2002", "2016"));
        toggle(main, palaces, ids("2001", "2002", "2016", "2003", "2011", "2015", "2017", "2018"));
        toggle(main, churches, ids("2003", "2011", "2015", "2017", "2018"));
        toggle(main, palaces, all);

        // The list: highest rating first, typed text filters it, a pick centres the map on it.
        main.findViewById(R.id.main_show_attractions_list).performClick();
        AppRunner.settle();
        AttractionsListFragment list = fragment(main, "attractions_list_tag");
        ListView rows = list.getView().findViewById(R.id.attractions_list_lv);
        // Cathedral, Alcázar, then Giralda head the list by rating.
        assertEquals(Arrays.asList("Seville Cathedral", "Royal Alcázar of Seville", "Giralda"), rows(rows).subList(0, 3));
        ((SearchView) list.getView().findViewById(R.id.attractions_list_search_view)).setQuery("TORRE", false);
        // The upper-case query matches both Torre places, so the filter ignores case, and nothing
        // else remains.
        assertEquals(Arrays.asList("Torre del Oro", "Torre Sevilla"), rows(rows));
        // Picking the first row closes the list fragment and moves the camera to that place.
        rows.performItemClick(null, 0, 0);
        AppRunner.settle();
        assertNull(fragment(main, "attractions_list_tag"));
        CameraPosition camera = main.mapboxMap.getCameraPosition();
        // Compared as one string, so a mismatch shows latitude, longitude and zoom together.
        assertEquals("37.3824 -5.9964 16.0", camera.target.getLatitude() + " " + camera.target.getLongitude() + " " + camera.zoom);
    }
}
