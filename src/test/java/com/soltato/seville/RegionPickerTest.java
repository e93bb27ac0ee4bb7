/*
 * Tests the region picker that the pro build opens at start-up. It covers the listed regions and
 * the search filter, the error shown while the data server is down, opening a region once the
 * server is back, and deleting removed regions' files when the picker opens. The @Before method
 * sets AppPaths.isPro, and the DownloadHost.Server rule records which data files were requested.
 * The names helper reads each row's title, and pick clicks a row through the ListView so the
 * picker's item listener runs as it would on a tap.
 */
package com.soltato.seville;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.soltato.seville.activities.ChangeRegionActivity;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.StoredData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {

    @Rule
    public final DownloadHost.Server data = new DownloadHost.Server();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void proBuild() {
        // The picker opens from the start only in the pro build, which has no fixed region.
        AppPaths.isPro = true;
    }

    /**
     * Builds each row through the adapter rather than reading laid-out children, so every row
     * counts even if the list was never measured.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            names.add(((TextView) item.findViewById(R.id.region_item_tv)).getText().toString());
        }
        return names;
    }

    private static void pick(ListView list, int position) {
        // Passes the row view, its position and id 0, which performItemClick hands to the list's
        // click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void pickerFindsARegionAndOpensItWithItsSize() throws Exception {
        ChangeRegionActivity picker = (ChangeRegionActivity) AppRunner.startFromLauncher();
        ListView list = picker.findViewById(R.id.region_lv);
        // Huelva (size 0) is left out.
        assertEquals(Arrays.asList("Seville", "Andalusia", "Córdoba", "Granada", "Málaga", "Cádiz", "Madrid", "Lisbon"), names(list));
        ((SearchView) picker.findViewById(R.id.region_search_view)).setQuery("sev", false);
        assertEquals(Arrays.asList("Seville"), names(list));

        // With the server stopped the region request fails; the picker shows the connection dialog
        // and hides its progress bar again.
        data.server.stop();
        pick(list, 0);
        // The list is hidden while a region loads, so waiting for it to be visible again marks the
        // end of the failed request.
        assertTrue(DownloadHost.await(() -> list.getVisibility() == View.VISIBLE));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check you internet connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.region_pb).getVisibility());

        // Restarts the server the rule owns so that the second pick can fetch its data.
        data.start();
        pick(list, 0);
        // On success the picker starts MainActivity with the region's size extra, 38.4 for
        // Seville, and then finishes.
        assertTrue(DownloadHost.await(picker::isFinishing));
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(38.4, next.getDoubleExtra("size", 0), 0);
        assertEquals("813", Preferences.getString2("active_app_id", ""));
        assertEquals("Seville", Preferences.getString2("active_app_name", ""));
        assertEquals("Seville", StoredData.getSavedCities()[0].name);
        // Only one request is recorded because the stopped server received none during the first
        // pick.
        assertEquals(Arrays.asList("GetJson?id=xch"), data.server.received());
        assertTrue(new File(context.getFilesDir(), "xch.json").isFile());
    }

    @Test
    public void searchNeedsTwoLettersAndPutsShorterNamesFirst() {
        ChangeRegionActivity picker = (ChangeRegionActivity) AppRunner.startFromLauncher();
        ListView list = picker.findViewById(R.id.region_lv);
        SearchView search = picker.findViewById(R.id.region_search_view);

        // Matching ignores case, and Granada (7 letters) comes before Andalusia (9) because
        // shorter names come first.
        search.setQuery("DA", false);
        assertEquals(Arrays.asList("Granada", "Andalusia"), names(list));
        // A single letter leaves the previous result in place, while the empty query restores all
        // eight regions, Huelva still excluded.
        search.setQuery("d", false);
        assertEquals(Arrays.asList("Granada", "Andalusia"), names(list));
        search.setQuery("", false);
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void filesOfRemovedRegionsAreDeletedWhenThePickerOpens() throws Exception {
        // Córdoba is marked isRemoved in saved_cities, so opening the picker should delete its
        // files and keep Seville's.
        Preferences.setString("saved_cities", "[{\"name\":\"Seville\",\"id\":\"813\",\"s_mb\":{\"a\":38.4},\"isRemoved\":false},"
                + "{\"name\":\"Córdoba\",\"id\":\"815\",\"s_mb\":{\"a\":21.7},\"isRemoved\":true}]");
        List<File> seville = regionFiles("813", "xch");
        List<File> cordoba = regionFiles("815", "xcs");

        AppRunner.startFromLauncher();

        for (File file : seville) {
            assertTrue(file.exists());
        }
        for (File file : cordoba) {
            assertFalse(file.exists());
        }
    }

    /** The files a region leaves: database, map pack, graph folder and pictures folder. */
    private List<File> regionFiles(String id, String encoded) throws Exception {
        // Database, map pack, graph folder entry and picture file; each is created empty, and
        // createNewFile must return true, so a file left from earlier would fail the test.
        List<File> files = Arrays.asList(context.getDatabasePath(encoded + ".sqlite"),
                new File(context.getFilesDir(), encoded + ".mapbox"),
                new File(context.getFilesDir(), "offlineMap" + id + "-gh/nodes"),
                new File(context.getFilesDir(), id + "/204/1.jpg"));
        for (File file : files) {
            // mkdirs supplies the graph folder and the id/204 picture folder that createNewFile
            // needs.
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        return files;
    }
}
