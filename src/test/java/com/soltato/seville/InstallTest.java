/*
 * Checks the first-run install from the bundled assets and the file checks that OfflineMapUtil
 * relies on. These cover whether each part is ready, the label and summed size of the missing
 * parts, md5 comparisons for the map pack and the graph folder, and ZipUtil keeping every entry
 * inside its target. The helpers copy single assets, or unpack asset archives, into the app's
 * files folder. After copying they build OfflineMapUtil over a fresh MapManifest, so each check
 * sees the files as they now are.
 */
package com.soltato.seville;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.MapManifest;
import com.soltato.seville.helpers.OfflineMapUtil;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first-run install, and the file checks it rests on. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File files = context.getFilesDir();

    @Test
    public void freshStartPutsEveryPartInPlace() {
        // startFromLauncher returns only after the first-run install has completed.
        MainActivity activity = (MainActivity) AppRunner.startFromLauncher();

        OfflineMapUtil parts = new OfflineMapUtil(context, new MapManifest(context), null);
        assertTrue(parts.isAllReady());
        // The pair is a label naming the missing parts and the sum of their sizes; with nothing
        // missing it is "" and 0.
        Pair<String, Long> missing = parts.getMissingComponents();
        assertEquals("", missing.first);
        assertEquals(0L, (long) missing.second);
        for (String folder : new String[]{"813/204", "813/690", "813/rounded"}) {
            // The folder name is passed as the assertion message, so a failure names the folder
            // whose 2001.jpg is absent.
            assertTrue(folder, new File(files, folder + "/2001.jpg").isFile());
        }
        // merged map pack: the camera rests on the centre of Seville's bounds
        assertEquals(new LatLng(37.39, -5.965), activity.mapboxMap.getCameraPosition().target);
        // The camera target 37.39 lies halfway between this north-east latitude 37.45 and the
        // bounds' south edge.
        assertEquals(37.45, activity.mapPresenter.mapBounds.getNorthEast().getLatitude(), 1e-9);
        assertEquals(25, activity.mapPresenter.attractions.size());
        Set<Integer> tids = new HashSet<>();
        for (Point point : activity.mapPresenter.getScreenPois(false)) {
            tids.add(point.tid);
        }
        // Printing the set as the message shows which tids were present when one is absent.
        assertTrue(tids.toString(), tids.containsAll(java.util.Arrays.asList(18, 19, 8, 51, 103, 105, -25)));
        // With every part installed, no download dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPartThatCannotBeInstalledIsOfferedForDownload() throws IOException {
        // a plain file where the graph folder belongs: the graph archive cannot be unpacked
        Preferences.setString("active_app_id", "813");
        // The plain file stops the graph archive from unpacking, so navigation is the only part
        // left and the dialog offers just its size.
        assertTrue(new File(files, "offlineMap813-gh").createNewFile());
        AppRunner.startFromLauncher();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Download 0.01 Mb? (navigation)",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void missingComponentsListThePartsAndSumTheirSizes() {
        // Only the json is copied, so the manifest can be read while every other part is missing;
        // the label lists the parts in a fixed order.
        OfflineMapUtil parts = install("map/xch.json", "xch.json");
        MapManifest manifest = new MapManifest(context);
        Pair<String, Long> missing = parts.getMissingComponents();
        assertEquals("(database, map, navigation, photos, icons)", missing.first);
        assertEquals(manifest.getSqlSize() + manifest.getMapboxSize() + manifest.getMapsV4Size()
                + manifest.getImg690Size() + manifest.getImg204Size(), (long) missing.second);

        install("map/xch.mapbox", "xch.mapbox");
        // After the map pack, the graph and bigpicsxch are in place, the map, navigation and
        // photos entries drop out of the label, and their sizes drop out of the sum.
        unzip("map/graphxch.zip", files);
        unzip("map/bigpicsxch.zip", new File(files, "813"));
        missing = parts.getMissingComponents();
        assertEquals("(database, icons)", missing.first);
        assertEquals(manifest.getSqlSize() + manifest.getImg204Size(), (long) missing.second);
    }

    @Test
    public void md5ChecksOfTheMapPackAndTheGraph() throws IOException {
        OfflineMapUtil parts = install("map/xch.json", "xch.json");
        install("map/xch.mapbox", "xch.mapbox");
        assertTrue(parts.isMapReady());
        // One appended byte changes the file's md5, so the map pack no longer counts as ready.
        append(new File(files, "xch.mapbox"));
        assertFalse(parts.isMapReady());

        File graph = new File(files, "offlineMap813-gh");
        assertFalse(parts.isGraphValid());
        unzip("map/graphxch.zip", files);
        assertTrue(parts.isGraphValid());
        append(new File(graph, "nodes"));
        assertFalse(parts.isGraphValid());
        // Unpacking again restores nodes first, so the next assertion fails only because nodes.md5
        // is gone while the other .md5 files remain.
        unzip("map/graphxch.zip", files);
        assertTrue(new File(graph, "nodes.md5").delete());
        assertFalse(parts.isGraphValid());
        // Only the .md5 files are deleted; the graph data itself stays in place.
        for (File file : graph.listFiles()) {
            if (file.getName().endsWith(".md5")) {
                assertTrue(file.delete());
            }
        }
        // no .md5 sibling at all: the folder counts as valid
        assertTrue(parts.isGraphValid());
    }

    @Test
    public void zipEntriesMustStayInsideTheTargetFolder() throws IOException {
        // The sibling "out2" shares the prefix "out" with the target, so comparing path strings by
        // prefix would let that entry through; it must be refused too.
        File target = new File(files, "out");
        assertTrue(ZipUtil.unzip(zip("a/ok.txt"), target.getPath()));
        assertTrue(new File(target, "a/ok.txt").isFile());
        // A refused archive returns false and writes nothing outside the target.
        assertFalse(ZipUtil.unzip(zip("../escaped.txt"), target.getPath()));
        assertFalse(new File(files, "escaped.txt").exists());
        assertFalse(ZipUtil.unzip(zip("../out2/escaped.txt"), target.getPath()));
        assertFalse(new File(files, "out2").exists());
        // the archive is closed after each call, whether it succeeded or not
        String open = openFiles();
        assertFalse(open, open.contains("test.zip"));
    }

    private OfflineMapUtil install(String asset, String name) {
        // The region must be set before the manifest is built after the copy.
        Preferences.setString("active_app_id", "813");
        // Built without a manifest, it is used only to copy the asset.
        OfflineMapUtil parts = new OfflineMapUtil(context, null, null);
        parts.copyAssetToFile(asset, new File(files, name));
        // The util returned is built after the copy, over a fresh manifest.
        return new OfflineMapUtil(context, new MapManifest(context), null);
    }

    private void unzip(String asset, File target) {
        // The same cache file is overwritten on each call, and the unpack must succeed.
        File archive = new File(context.getCacheDir(), "part.zip");
        new OfflineMapUtil(context, null, null).copyAssetToFile(asset, archive);
        assertTrue(ZipUtil.unzip(archive, target.getPath()));
    }

    private static void append(File file) throws IOException {
        // Opened in append mode, so the name and the existing content stay while the checksum
        // changes.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(1);
        }
    }

    private static String openFiles() {
        StringBuilder open = new StringBuilder();
        // Each entry is a symbolic link to what the descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open.append(Files.readSymbolicLink(fd.toPath())).append('\n');
            } catch (IOException closedMeanwhile) {
                // closed since the listing
            }
        }
        return open.toString();
    }

    /**
     * Builds test.zip with one entry holding a single byte; the name can hold "..", so escapes can
     * be tried. Each call overwrites the same file.
     */
    private File zip(String entry) throws IOException {
        File archive = new File(context.getCacheDir(), "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write('x');
            out.closeEntry();
        }
        return archive;
    }
}
