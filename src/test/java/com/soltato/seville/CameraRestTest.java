/*
 * Robolectric tests of what the map shows once its camera stops moving. They cover which place
 * markers appear at a zoom and with which icon, and the region banner offered away from Seville.
 * They also cover favourites merged into the place lists, per-place text language, and
 * MarkerManager's zoom limits, icons and marker cap. Most tests start the app as the launcher does
 * and move the camera through moveCamera, which waits out the rest delays. markers() reads the
 * map's annotations back as a uid-to-icon map, failing on duplicates or markers outside the view.
 */
package com.soltato.seville;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.MarkerManager;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.StoredData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the map shows when its camera rests, and the rules behind it. */
@RunWith(RobolectricTestRunner.class)
public class CameraRestTest {

    @Test
    public void restingCameraPlacesMarkersByZoomAndReplacesStaleOnes() {
        MainActivity activity = (MainActivity) AppRunner.startFromLauncher();

        // At zoom 14 near the centre, attraction 2001 and station 2221 show, but airport 2211 does
        // not.
        moveCamera(activity, 37.3858, -5.9931, 14);
        Map<String, String> markers = markers(activity.mapboxMap);
        assertEquals("best_attraction", markers.get("2001"));
        assertEquals("station", markers.get("2221"));
        assertFalse(markers.containsKey("2211"));

        // At zoom 10 further east, the airport and bus station appear and the station from the
        // previous rest is gone, so stale markers are replaced, not kept.
        moveCamera(activity, 37.39, -5.965, 10);
        markers = markers(activity.mapboxMap);
        assertEquals("airport", markers.get("2211"));
        assertEquals("bus_station", markers.get("2251"));
        assertFalse(markers.containsKey("2221"));

        activity.findViewById(R.id.main_attractions).performClick();
        // the photo icons are loading when a garbage collection runs
        sleep(700);
        // The sleeps around this idle and the collection below let photo loading be under way
        // while memory is reclaimed.
        shadowOf(Looper.getMainLooper()).idle();
        sleep(500);
        System.gc();
        rest();
        markers = markers(activity.mapboxMap);
        // Only the 25 attractions remain after switching layers, and none may have lost its photo
        // icon.
        assertEquals(25, markers.size());
        for (Map.Entry<String, String> marker : markers.entrySet()) {
            assertEquals(marker.getKey(), "photo", marker.getValue());
            // Each photo icon has a rounded copy on disk, named by uid.
            assertTrue(new File(activity.getFilesDir(), "813/rounded/" + marker.getKey() + ".jpg").isFile());
        }
    }

    @Test
    public void bannerOffersTheRegionAroundARestingCameraOutsideSeville() {
        MainActivity activity = (MainActivity) AppRunner.startFromLauncher();
        View banner = activity.findViewById(R.id.main_region_container);

        // North of the loaded area at zoom 10, the banner names the enclosing region.
        moveCamera(activity, 37.46, -5.98, 10);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Andalusia", ((TextView) activity.findViewById(R.id.main_region_name)).getText().toString());
        TextView install = activity.findViewById(R.id.main_region_change);
        assertEquals("Install", install.getText().toString());
        // Install opens the region's store link as an ACTION_VIEW intent.
        install.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://mapsapp.example/RtQw", store.getDataString());

        // Back over Seville the banner is hidden again.
        moveCamera(activity, 37.39, -5.99, 10);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theSmallestOfOverlappingRegionsIsOffered() {
        MainActivity activity = (MainActivity) AppRunner.startFromLauncher();
        // Córdoba (21.7 Mb) lies inside Andalusia (310 Mb)
        moveCamera(activity, 37.88, -4.80, 10);
        // The smaller, nested region wins over the larger one around it.
        assertEquals("Córdoba", ((TextView) activity.findViewById(R.id.main_region_name)).getText().toString());
        // Huelva (0 Mb, not offered) is the smallest there, so no banner
        moveCamera(activity, 37.26, -6.94, 10);
        assertEquals(View.GONE, activity.findViewById(R.id.main_region_container).getVisibility());
    }

    @Test
    public void favouritesAppearOnceInTheVisibleLists() {
        MainActivity activity = (MainActivity) AppRunner.startFromLauncher();
        // 2001 is a favourite only in storage; 2101 is a stored favourite that also sits in
        // allPois as a plain place.
        StoredData.saveFavorite(point(2001, 0, 250, true));
        StoredData.saveFavorite(point(2101, 0, 0, true));
        // allPois is replaced directly, so the lists below are built from these two places.
        activity.mapPresenter.allPois = Arrays.asList(point(2101, 0, 0, false), point(2102, 0, 0, false));

        // With attractions included, the stored favourite 2001 joins the list, and each of the two
        // uids appears exactly once, marked as a favourite.
        List<Point> attractions = activity.mapPresenter.getScreenPois(true);
        assertEquals("F", entries(attractions, 2001));
        assertEquals("F", entries(attractions, 2101));
        // Without attractions, 2101 appears once as a favourite rather than twice, while 2102
        // stays a plain entry.
        List<Point> main = activity.mapPresenter.getScreenPois(false);
        assertEquals("F", entries(main, 2101));
        assertEquals("-", entries(main, 2102));
    }

    @Test
    public void placeTextsFollowTheAppLanguagePerPlace() {
        // Set before launch, so the screen loads its place texts in Italian from the start.
        Preferences.setString("saved_lang", "it");
        MainActivity activity = (MainActivity) AppRunner.startFromLauncher();
        Map<Integer, String> names = new HashMap<>();
        for (Point point : activity.mapPresenter.attractions) {
            // put returns null only for a new uid, so no attraction is listed twice.
            assertNull(names.put(point.uid, point.name));
        }
        assertEquals(25, names.size());
        // 2001 has an Italian text and gets it.
        assertEquals("Cattedrale di Siviglia", names.get(2001));
        // no Italian text: the English one
        assertEquals("Maria Luisa Park", names.get(2007));
    }

    @Test
    public void markerManagerKeepsTheZoomLimitsIconsAndCap() {
        // A one-element array lets the lambda pass the map out once getMapAsync fires during the
        // idle below.
        MapboxMap[] map = new MapboxMap[1];
        new MapView(RuntimeEnvironment.getApplication(), null).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        map[0].setCameraPosition(new CameraPosition.Builder().target(new LatLng(37.39, -5.99)).zoom(14).build());
        // The manager is built on a bare map view, outside any activity, so only showPois decides
        // what appears.
        MarkerManager manager = new MarkerManager(RuntimeEnvironment.getApplication(), map[0]);
        // tid -> lowest zoom it shows at; places of other tids show at every zoom
        int[][] limits = {{19, 9}, {18, 13}, {8, 13}, {51, 13}, {103, 11}, {105, 7}, {20, 11}, {-25, 7}};
        List<Point> points = new ArrayList<>();
        for (int[] limit : limits) {
            points.add(point(10000 + limit[0], limit[0], 0, false));
        }
        // 9100 and 9103 are favourites, and 9101 and 9102 have ratings 100 and 99; all have tid 0,
        // so they show at every zoom.
        points.add(point(9100, 0, 0, true));
        points.add(point(9101, 0, 100, false));
        points.add(point(9102, 0, 99, false));
        points.add(point(9103, 0, 150, true));
        // The zooms are visited out of order, so markers added at a higher zoom must also vanish
        // when a lower one follows.
        for (int zoom : new int[]{13, 6, 7, 8, 9, 10, 11, 12}) {
            manager.showPois(new Pair<>(zoom, points));
            Map<String, String> markers = markers(map[0]);
            for (int[] limit : limits) {
                // At zoom 11, for example, tids 19 (limit 9), 103 and 20 (limit 11), and 105 and
                // -25 (limit 7) show, while 18, 8 and 51 (limit 13) do not.
                assertEquals(limit[0] + " at " + zoom, zoom >= limit[1], markers.containsKey(String.valueOf(10000 + limit[0])));
            }
            assertTrue(markers.keySet().containsAll(Arrays.asList("9100", "9101", "9102", "9103")));
            if (zoom == 13) {
                // The icon split at zoom 13: 9101 at rating 100 is point_yellow, while 9102 at 99
                // is plain point. Favourite 9103 is star despite its rating of 150. The tid -25
                // place, uid 9975, is best_attraction.
                assertEquals("{10008=station, 10018=station, 10019=airport, 10020=beach, 10051=station, 10103=port, "
                        + "10105=bus_station, 9100=star, 9101=point_yellow, 9102=point, 9103=star, 9975=best_attraction}",
                        new TreeMap<>(markers).toString());
            }
        }
        // Sixty plain places, more than the cap, all at one point in view.
        List<Point> many = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            many.add(point(9200 + i, 0, 0, false));
        }
        manager.showPois(new Pair<>(14, many));
        // the cap is checked before each add, so 51 markers, the earlier ones gone
        assertEquals(51, markers(map[0]).size());
    }

    /**
     * Every place sits at the same point near the test camera, so markers() can check it against
     * the visible bounds.
     */
    private static Point point(int uid, int tid, int rating, boolean favourite) {
        Point point = new Point();
        point.uid = uid;
        point.tid = tid;
        point.rating = rating;
        point.isFavorite = favourite;
        point.lat = 37.39;
        point.lng = -5.99;
        return point;
    }

    /** Each entry of the place in the list (best-attraction copies aside): "F" a favourite, "-" not. */
    private static String entries(List<Point> pois, int uid) {
        StringBuilder entries = new StringBuilder();
        for (Point point : pois) {
            // Only tid 0 entries count, so each favourite flag is read from the place's own entry.
            if (point.uid == uid && point.tid == 0) {
                entries.append(point.isFavorite ? "F" : "-");
            }
        }
        return entries.toString();
    }

    /**
     * Sets the camera directly, without animation, then waits for the rest-triggered look-ups.
     */
    private static void moveCamera(MainActivity activity, double lat, double lng, double zoom) {
        activity.mapboxMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(zoom).build());
        rest();
    }

    /** The marker and region look-ups wait for the camera to rest (0.5 s and 1 s). */
    private static void rest() {
        // The first settle runs what the move posted. The sleep outlasts the longer rest delay.
        // The second settle runs the look-ups and their results.
        AppRunner.settle();
        sleep(1500);
        AppRunner.settle();
    }

    private static void sleep(long millis) {
        try {
            // Interruption becomes a test failure instead of a silent early wake-up.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Place markers by uid, each with its icon's drawable name or "photo"; each once and in view. */
    private static Map<String, String> markers(MapboxMap map) {
        // The bounds are taken once; each marker must lie strictly inside them.
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        Map<String, String> markers = new HashMap<>();
        for (Annotation annotation : map.getAnnotations()) {
            Marker marker = (Marker) annotation;
            if (marker.getTitle().isEmpty()) {
                continue; // the selection marker
            }
            LatLng at = marker.getPosition();
            assertTrue(marker.getTitle(), at.getLatitude() < view.getNorthEast().getLatitude() && at.getLatitude() > view.getSouthWest().getLatitude()
                    && at.getLongitude() < view.getNorthEast().getLongitude() && at.getLongitude() > view.getSouthWest().getLongitude());
            // The shadow bitmap's description names its source; a drawable icon yields the name
            // after "drawable/" (9 characters), and any other bitmap counts as a photo.
            String icon = shadowOf(marker.getIcon().getBitmap()).getDescription();
            icon = icon.contains("drawable/") ? icon.substring(icon.indexOf("drawable/") + 9) : "photo";
            // A non-null previous value means a uid was drawn twice, which fails.
            assertNull(marker.getTitle(), markers.put(marker.getTitle(), icon));
        }
        return markers;
    }
}
