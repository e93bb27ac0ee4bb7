/*
 * Runs the pro build's download chain end to end under Robolectric. A MainActivity with nothing
 * installed offers a download, the test confirms it, and DownloadHost fetches each enqueued
 * request from the local region data server, then broadcasts that it finished. The app and the
 * test share only the "download_id" preference: it is nonzero while a part is in flight and 0 once
 * the chain ends or is cleared. Progress is read from the download toolbar title, which the app
 * updates by polling, and DownloadHost.await pumps the main looper until the expected text
 * appears.
 */
package com.soltato.seville;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.DownloadHelper;
import com.soltato.seville.helpers.MapManifest;
import com.soltato.seville.helpers.OfflineMapUtil;
import com.soltato.seville.helpers.Preferences;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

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
 * The shadow makes download ids start at 1 and makes the size columns readable through getInt.
 * Without it the first id would be 0, which the app reads as no download, and every progress
 * reading would see a size of 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.AndroidDownloadManager.class)
public class DownloadChainTest {

    /**
     * A fresh server for each test; its received() log lists request paths in arrival order, which
     * the first test compares.
     */
    @Rule
    public final DownloadHost.Server data = new DownloadHost.Server();
    private final Context context = RuntimeEnvironment.getApplication();

    /** The pro build as the region picker leaves it: Seville chosen, nothing installed yet. */
    private MainActivity openWithNothingInstalled() {
        // Server.after puts this back to false, so each test that needs the pro build must set it
        // again.
        AppPaths.isPro = true;
        // Region 813 is chosen before the activity starts; the folders checked later sit under 813
        // in the files folder.
        Preferences.setString("active_app_id", "813");
        // This size is what the dialog shows, formatted to two decimals: 38.4 becomes "Download
        // 38.40 Mb?".
        Intent intent = new Intent(context, MainActivity.class).putExtra("size", 38.4);
        // setup() runs the lifecycle through resume, so the download dialog is already the latest
        // dialog when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Confirms the latest dialog and waits until the first part is enqueued, which shows as a
     * nonzero download_id. It returns the dialog's message so callers can check the size text.
     */
    private static String downloadDialogYes() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(DownloadHost.await(() -> Preferences.getLong2("download_id") != 0L));
        return message;
    }

    /**
     * Up to 100 rounds of idling plus 50 ms, about 5 s, for an exact match. It returns false
     * instead of failing, so the caller's assertTrue reports the miss.
     */
    private static boolean barShows(TextView bar, String text) throws Exception {
        return DownloadHost.await(() -> bar.getText().toString().equals(text));
    }

    @Test
    public void downloadDialogYesFetchesEachPartAndUnpacksIt() throws Exception {
        MainActivity activity = openWithNothingInstalled();
        assertEquals("Download 38.40 Mb?", downloadDialogYes());

        TextView bar = activity.findViewById(R.id.main_download_toolbar_title);
        List<String> parts = new ArrayList<>();
        // Each round serves the current part: 30 of 120 bytes must read as 25 %, then a success
        // makes the app enqueue the next part under a new id. The loop ends when the app clears
        // download_id after the last part.
        while (Preferences.getLong2("download_id") != 0L) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(DownloadHost.current());
            request.setTotalSize(120);
            request.setBytesSoFar(30);
            assertTrue(barShows(bar, "25 % " + request.getTitle()));
            parts.add(request.getTitle().toString());
            DownloadHost.finish(DownloadManager.STATUS_SUCCESSFUL);
        }
        // Lets the unpacking and the map reload run after the last completion broadcast.
        AppRunner.settle();

        assertEquals(Arrays.asList("Downloading database", "Downloading navigation", "Downloading images",
                "Downloading images", "Downloading map"), parts);
        // The server saw six paths but the loop saw five requests, so GetJson reached the server
        // without passing through the loop. The two "Downloading images" titles match GetImg204
        // and GetImg600 in that order.
        assertEquals(Arrays.asList("GetJson?id=xch", "GetBase?id=xch", "GetV4?id=xch", "GetImg204?id=xch",
                "GetImg600?id=xch", "GetMapbox?id=xch"), data.server.received());
        assertEquals(View.GONE, activity.downloadToolbar.getVisibility());
        File files = context.getFilesDir();
        assertTrue(new File(files, "813/rounded").list().length > 0);
        assertTrue(new File(files, "813/690").list().length > 0);
        // A new OfflineMapUtil over a new MapManifest reads the files as they now stand on disk,
        // not the activity's state.
        assertTrue(new OfflineMapUtil(context, new MapManifest(context), null).isAllReady());
        // A camera near Seville's centre shows the map was loaded once the install finished.
        assertEquals(37.39, activity.mapboxMap.getCameraPosition().target.getLatitude(), 0.05);
    }

    @Test
    public void onlyMissingPartsAreEnqueued() throws Exception {
        // The launcher start installs every part; deleting the graph folder then leaves only the
        // navigation part missing.
        AppRunner.startFromLauncher();
        File graph = new File(context.getFilesDir(), "offlineMap813-gh");
        FileUtils.deleteDirectory(graph);
        MapManifest manifest = new MapManifest(context);
        OfflineMapUtil state = new OfflineMapUtil(context, manifest, null);
        new DownloadHelper(context, state, manifest).startDownload(AppPaths.getBaseUrl(), AppPaths.getSqliteFileName(), 1);

        // A single request, for the V4 URL: the helper skipped the database and every other part
        // already present.
        assertEquals(1, shadowOf(DownloadHost.manager()).getRequestCount());
        assertEquals(AppPaths.getV4Url(), shadowOf(DownloadHost.current()).getUri().toString());
        DownloadHost.finish(DownloadManager.STATUS_SUCCESSFUL);
        AppRunner.settle();

        // Still one request after the success, and the id is back to 0, so the chain stopped
        // instead of fetching anything else.
        assertEquals(1, shadowOf(DownloadHost.manager()).getRequestCount());
        assertEquals(0L, Preferences.getLong2("download_id"));
        assertTrue(state.isGraphValid());
    }

    @Test
    public void progressIsTheShareOfTheCurrentPart() throws Exception {
        MainActivity activity = openWithNothingInstalled();
        downloadDialogYes();
        TextView bar = activity.findViewById(R.id.main_download_toolbar_title);

        // The size is not known yet (0): 100 %.
        assertTrue(barShows(bar, "100 % Downloading database"));
        shadowOf(DownloadHost.current()).setTotalSize(120);
        shadowOf(DownloadHost.current()).setBytesSoFar(60);
        assertTrue(barShows(bar, "50 % Downloading database"));
        // Removed from the system's download list: no row, 100 %.
        DownloadHost.manager().remove(Preferences.getLong2("download_id"));
        assertTrue(barShows(bar, "100 % Downloading database"));
    }

    @Test
    public void aFailedOrCancelledDownloadClearsTheState() throws Exception {
        MainActivity activity = openWithNothingInstalled();
        downloadDialogYes();
        DownloadHost.finish(DownloadManager.STATUS_FAILED);

        assertEquals(View.GONE, activity.downloadToolbar.getVisibility());
        assertEquals(0L, Preferences.getLong2("download_id"));
        // The failed request stays recorded and no retry was enqueued.
        assertEquals(1, shadowOf(DownloadHost.manager()).getRequestCount());

        // Search needs the database: the download dialog again, then cancel.
        activity.findViewById(R.id.main_search).performClick();
        downloadDialogYes();
        long id = Preferences.getLong2("download_id");
        // The cancel removes the request from the manager as well as clearing the preference.
        activity.findViewById(R.id.main_cancel_downloading).performClick();

        assertNull(shadowOf(DownloadHost.manager()).getRequest(id));
        assertEquals(View.GONE, activity.downloadToolbar.getVisibility());
        assertEquals(0L, Preferences.getLong2("download_id"));
        assertFalse(new OfflineMapUtil(context, new MapManifest(context), null).isDatabaseReady());
    }
}
