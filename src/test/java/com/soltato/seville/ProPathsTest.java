/*
 * Drives the pro build's saved-maps flows through MainActivity under Robolectric: downloading a
 * region from the map banner, the menu header's change-region link, switching between saved maps
 * and removing one. A JUnit rule provides the data server, and a shadowed download manager records
 * what the app enqueues. The private helpers click views and idle the main looper so that posted
 * work has run before each assertion. The single test runs as one sequence, so later steps depend
 * on the Preferences and StoredData state that earlier steps leave behind.
 */
package com.soltato.seville;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.soltato.seville.activities.ChangeRegionActivity;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.RegionItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers DownloadHost.AndroidDownloadManager as a Robolectric shadow, so the request the app
 * enqueues can be read back through shadowOf(DownloadHost.current()).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.AndroidDownloadManager.class)
public class ProPathsTest {

    /**
     * The rule owns the server for the test; its received() list holds the paths requested, which
     * the manifest assertion compares.
     */
    @Rule
    public final DownloadHost.Server data = new DownloadHost.Server();
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * After the click it idles the main looper, so fragment transactions, handlers and dialogs
     * started by the click exist before the next lookup.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment is tagged menu_tag, which is how the test asserts that the
     * menu has closed.
     */
    private View menu() {
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("menu_tag");
        return menu == null ? null : menu.getView();
    }

    /**
     * Opens the saved section and starts at index 1 because row 0 is a header and not a saved map;
     * the header-tap step relies on that same layout.
     */
    private List<String> savedMaps() {
        click(R.id.menu_header_saved);
        ListView list = menu().findViewById(R.id.menu_lv);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.saved_city_item_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void savedMapsRemovalAndRegionSwitching() throws Exception {
        activity = (MainActivity) AppRunner.startFromLauncher();
        // Seville installed and chosen the way the region picker keeps it; the test sets pro.
        AppPaths.isPro = true;
        RegionItem seville = new Gson().fromJson("{\"name\":\"Seville\",\"id\":\"813\",\"s_mb\":{\"a\":38.4}}", RegionItem.class);
        StoredData.saveCity(seville);
        Preferences.setString("active_app_name", "Seville");

        // The banner of a region the camera rests in downloads it in place.
        activity.mapboxMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(37.88, -4.8)).zoom(12.0).build());
        View banner = activity.findViewById(R.id.main_region_container);
        // The banner appears only after work that the camera change does not finish at once, so
        // the visibility check is awaited rather than read once.
        assertTrue(DownloadHost.await(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals("Córdoba", ((TextView) activity.findViewById(R.id.main_region_name)).getText().toString());
        assertEquals("Download 21.7 Mb", ((TextView) activity.findViewById(R.id.main_region_change)).getText().toString());
        click(R.id.main_region_change);
        // A non-zero download_id shows the download was enqueued, and the active id has already
        // switched to 815 before any file arrives.
        assertTrue(DownloadHost.await(() -> Preferences.getLong2("download_id") != 0L));
        assertEquals("815", Preferences.getString2("active_app_id", ""));
        // The stand-in holds Seville's files only: the manifest call is answered 404.
        assertEquals(Arrays.asList("GetJson?id=xcs"), data.server.received());
        assertEquals(AppPaths.getBaseUrl(), shadowOf(DownloadHost.current()).getUri().toString());
        // Cancelling leaves no download running while the menu steps execute.
        click(R.id.main_cancel_downloading);

        // Menu header: the region's name, change region.
        click(R.id.main_menu);
        assertEquals("Córdoba", ((TextView) menu().findViewById(R.id.menu_header_title)).getText().toString());
        click(R.id.menu_header_change);
        // Change region starts the picker and also removes the menu fragment.
        assertEquals(ChangeRegionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(menu());

        // Choosing a saved map makes it active and shows it.
        click(R.id.main_menu);
        // Córdoba follows Seville because the banner download added it to the saved list.
        assertEquals(Arrays.asList("Seville", "Córdoba"), savedMaps());
        ListView list = menu().findViewById(R.id.menu_lv);
        // A tap on the header row chooses nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("815", Preferences.getString2("active_app_id", ""));
        // Row 1 is Seville, so choosing it sets the active id to 813, closes the menu and moves
        // the camera to within 0.05 of latitude 37.39.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("813", Preferences.getString2("active_app_id", ""));
        assertNull(menu());
        assertEquals(37.39, activity.mapboxMap.getCameraPosition().target.getLatitude(), 0.05);

        // Removing it deletes its files, marks it removed and leads to the region picker.
        click(R.id.main_menu);
        // Called here only to open the saved section again; the returned names are not checked.
        savedMaps();
        // The remove button on Seville's row first asks for confirmation, which the positive
        // button on the next line gives.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rsaved_city_item_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal ends asynchronously and then retitles the latest dialog, so the title is polled
        // until it reads Removing completed.
        assertTrue(DownloadHost.await(() -> "Removing completed".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString())));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each of these three names under the files directory belongs to Seville, two of them
        // through its id 813, and each must be gone.
        for (String name : new String[] {"xch.mapbox", "offlineMap813-gh", "813"}) {
            assertFalse(name, new File(context.getFilesDir(), name).exists());
        }
        assertFalse(context.getDatabasePath("xch.sqlite").exists());
        // Seville stays at index 0 of the saved list with isRemoved set, rather than being dropped
        // from it.
        assertTrue(StoredData.getSavedCities()[0].isRemoved);
        // Confirming the completion dialog leads to the region picker.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChangeRegionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
