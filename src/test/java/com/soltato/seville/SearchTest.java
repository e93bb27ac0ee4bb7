/*
 * Tests the search fragment on the main map: category rows, typed text matched against full-text
 * tables, typed coordinates, and submit placing every result on the map. openSearch clicks the
 * search button and keeps the fragment's SearchView and ListView. A pick or a submit removes the
 * fragment, so openSearch must run again before the next query. type sets the query without
 * submitting, settles, and returns the rows that MapScreen.rows reads.
 */
package com.soltato.seville;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.soltato.seville.fragments.SearchFragment;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.StoredData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.soltato.seville.MapScreen.fragment;
import static com.soltato.seville.MapScreen.markerIds;
import static com.soltato.seville.MapScreen.markers;
import static com.soltato.seville.MapScreen.rows;
import static com.soltato.seville.MapScreen.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Search by category, by text (full-text tables) and by coordinates. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity main;
    private SearchView searchView;
    private ListView list;

    private void openSearch() {
        main.findViewById(R.id.main_search).performClick();
        AppRunner.settle();
        SearchFragment search = fragment(main, "search_tag");
        searchView = search.getView().findViewById(R.id.search_fragment_search_view);
        list = search.getView().findViewById(R.id.search_fragment_lv);
    }

    private List<String> type(String text) {
        searchView.setQuery(text, false);
        AppRunner.settle();
        return rows(list);
    }

    @Test
    public void categoriesTypedTextAndSubmitShowPlacesOnTheMap() {
        main = (MainActivity) AppRunner.startFromLauncher();
        openSearch();
        // With no query, the list shows the category names in this order.
        assertEquals(Arrays.asList("Churches", "Hotels", "Markets", "Museums", "Parks and gardens"), rows(list));
        // A null view still reaches the item listener, and position 0 picks Churches.
        list.performItemClick(null, 0, 0);
        // The church markers are added asynchronously, so settling repeats until all three ids are
        // present.
        settleUntil(() -> markerIds(main).containsAll(Arrays.asList("2111", "2112", "2113")));
        assertNull(fragment(main, "search_tag"));
        assertEquals("Churches", ((TextView) main.findViewById(R.id.main_category_title)).getText().toString());
        assertTrue(markerIds(main).containsAll(Arrays.asList("2111", "2112", "2113")));
        // Markers placed before the pick are not placed a second time.
        assertEquals(1, markers(main, "2005").size());

        // A pick goes to the history and is centred.
        openSearch();
        // Each typed word prefixes a word of La Giralda; picking it stores uid 2002 first in
        // history and centres the camera at zoom 16.
        assertEquals(Collections.singletonList("La Giralda"), type("la gir"));
        list.performItemClick(null, 0, 0);
        AppRunner.settle();
        assertEquals(2002, (int) StoredData.getHistory()[0].uid);
        CameraPosition camera = main.mapboxMap.getCameraPosition();
        assertEquals("37.3862 -5.9925 16.0", camera.target.getLatitude() + " " + camera.target.getLongitude() + " " + camera.zoom);

        // Typed coordinates are a result; submit puts all results (places and addresses) on the map.
        openSearch();
        // Typed coordinates come back with four decimals, so 37.39 shows as 37.3900.
        assertEquals(Collections.singletonList("37.3900, -5.9900"), type("37.39, -5.99"));
        // Places come before the address Plaza Nueva, 7, which is the sixth result and so index 5
        // of allPois after the submit.
        assertEquals(Arrays.asList("Plaza de España", "Plaza de Toros de la Real Maestranza", "Metro Plaza de Cuba",
                "Tranvía Plaza Nueva", "Estación de autobuses Plaza de Armas", "Plaza Nueva, 7"), type("plaza"));
        // Passing true submits the query rather than only typing it.
        searchView.setQuery("plaza", true);
        settleUntil(() -> markerIds(main).containsAll(Arrays.asList("2004", "2013", "2224", "2232", "2251")));
        assertNull(fragment(main, "search_tag"));
        assertTrue(markerIds(main).containsAll(Arrays.asList("2004", "2013", "2224", "2232", "2251")));
        assertEquals("Plaza Nueva, 7", main.mapPresenter.allPois.get(5).name);
        assertFalse(markers(main, String.valueOf(main.mapPresenter.allPois.get(5).uid)).isEmpty());
    }

    @Test
    public void fullTextQueriesMatchEveryWordAsAPrefix() {
        main = (MainActivity) AppRunner.startFromLauncher();
        openSearch();
        List<String> categories = rows(list);
        // A single letter leaves the category list unchanged, so text search starts at two
        // letters.
        assertEquals(categories, type("t"));
        // Matching ignores case, so TORR finds three names.
        assertEquals(Arrays.asList("Torre del Oro", "Torre do Ouro", "Torre Sevilla"), type("TORR"));
        // Every word must prefix some word in the name, so "torre or" keeps only Torre del Oro.
        assertEquals(Collections.singletonList("Torre del Oro"), type("torre or"));
        // Tetuan without an accent still matches Tetuán.
        assertEquals(Arrays.asList("Calle Tetuán, 9"), type("calle tetuan"));
        // No name has words starting with both torre and sierpes, so the list is empty.
        assertEquals(Collections.emptyList(), type("torre sierpes"));
        // Languages other than en, de, es, fr, pt and it try each case: a lower-case word finds "Севильский".
        Preferences.setString("saved_lang", "ru");
        assertEquals(Arrays.asList("Севильский собор"), type("севильский со"));
    }
}
