/*
 * Tests route building on the main map in three ways: from the routes drawer with ends picked on
 * the map or from search, from Route here on a long-pressed spot, and from the toolbar's profile
 * buttons. Before each test the from and to ends of the RouteSelection singleton are cleared, and
 * MainActivity starts with location permission granted. Helpers set the paid flag and the last
 * known GPS fix and move the map camera. awaitRoute keeps settling while the route spinner shows,
 * because routing finishes off the main looper. Results are read back as the toolbar distance text
 * and as the polylines among the map's annotations.
 */
package com.soltato.seville;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.soltato.seville.db.Point;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.RouteSelection;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * Two points inside the Seville map that are 2.39 km apart by the car route, plus Madrid,
     * which lies outside the map.
     */
    private static final LatLng CATHEDRAL = new LatLng(37.3858, -5.9931);
    private static final LatLng SANTA_JUSTA = new LatLng(37.3917, -5.9753);
    private static final LatLng MADRID = new LatLng(40.4168, -3.7038);

    private MainActivity activity;

    @Before
    public void start() {
        // RouteSelection is a singleton that outlives each activity, so it is cleared before the
        // new activity starts, to keep one test's ends out of the next.
        RouteSelection.getInstance().from = null;
        RouteSelection.getInstance().to = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = (MainActivity) AppRunner.startFromLauncher();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppRunner.settle();
    }

    private void pay() {
        // Sets true under the key AppPaths.getAppPackage() returns; without it, opening the routes
        // drawer shows the buy dialog, as the second test checks.
        Preferences.setBoolean(AppPaths.getAppPackage(), true);
    }

    private void deviceAt(LatLng position) {
        // Only the GPS provider's last known location is set; the device's position is taken from
        // this fix, and setting null later removes it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.getLatitude());
        location.setLongitude(position.getLongitude());
        shadowOf((LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens the search for one end in route mode, picks the map there and confirms the centre. */
    private void pickOnMap(int end, LatLng position) {
        // end is the id of the drawer field; after confirmation, the camera target at zoom 15
        // becomes that end, named by its coordinates.
        click(end);
        click(R.id.search_listview_header_pick_on_map);
        activity.mapboxMap.setCameraPosition(new CameraPosition.Builder().target(position).zoom(15.0).build());
        AppRunner.settle();
        click(R.id.main_center_marker_ok);
    }

    /** "Route here" on the place sheet of a long-pressed spot. */
    private void routeHere(LatLng position) {
        activity.mapboxMap.performMapLongClick(position);
        AppRunner.settle();
        click(R.id.info_route);
        awaitRoute();
    }

    /** GraphHopper runs off the main looper; waits (bounded) until the spinner is hidden again. */
    private void awaitRoute() {
        // Bounded at 20 rounds; if the spinner still shows after that, the loop simply stops and
        // the distance assertions that follow fail.
        for (int i = 0; i < 20 && activity.findViewById(R.id.main_route_pb).getVisibility() == View.VISIBLE; i++) {
            AppRunner.settle();
        }
    }

    /**
     * Markers are annotations too, so only polylines are kept; the first one is the drawn route.
     */
    private List<Polyline> lines() {
        List<Polyline> lines = new ArrayList<>();
        for (Annotation annotation : activity.mapboxMap.getAnnotations()) {
            if (annotation instanceof Polyline) {
                lines.add((Polyline) annotation);
            }
        }
        return lines;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cathedral to Santa Justa station by car, both ends picked on the map in the drawer. */
    @Test
    public void routesDrawerBuildsARouteBetweenTwoPointsPickedOnTheMap() {
        pay();
        click(R.id.main_routes);
        pickOnMap(R.id.routes_drawer_from, CATHEDRAL);
        pickOnMap(R.id.routes_drawer_to, SANTA_JUSTA);
        // A point picked on the map is named by its coordinates to five decimals, so 37.3917 shows
        // as 37.39170.
        assertEquals("37.39170, -5.97530", text(R.id.routes_drawer_to));
        click(R.id.routes_generate);
        awaitRoute();

        // A car route of 2.39 km, drawn in red, with the camera left on the destination.
        assertEquals("2.39 km", text(R.id.main_route_title));
        assertEquals(Color.RED, lines().get(0).getColor());
        assertEquals(SANTA_JUSTA, activity.mapboxMap.getCameraPosition().target);
    }

    @Test
    public void drawerOffersTheUpgradeSearchesInRouteModeChecksEmptyEndsAndKeepsTheProfile() {
        Point favourite = new Point();
        favourite.name = "Giralda";
        StoredData.saveFavorite(favourite);
        // Without payment the drawer still opens and the buy dialog shows, its button reading just
        // "Buy for " because no price is available in this test.
        click(R.id.main_routes);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("route_tag"));
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals("Buy for ", buy.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        buy.dismiss();

        // Generating with no start shows a dialog asking for one; once the start is set, the same
        // click asks for the destination.
        click(R.id.routes_generate);
        assertEquals("Choose the starting point.", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(R.id.routes_drawer_from);
        assertTrue(activity.findViewById(R.id.search_listview_header_my_location).isShown());
        assertTrue(activity.findViewById(R.id.search_listview_header_pick_on_map).isShown());
        ListView results = activity.findViewById(R.id.search_fragment_lv);
        // In route mode the search list holds two entries, and the saved favourite Giralda is the
        // second, which is then chosen as the destination.
        assertEquals(2, results.getCount());
        assertEquals("Giralda", ((TextView) results.getChildAt(1).findViewById(R.id.action_bar_search_tv)).getText().toString());
        // My location takes this GPS fix and names the start by its coordinates.
        deviceAt(CATHEDRAL);
        click(R.id.search_listview_header_my_location);
        assertEquals("37.38580, -5.99310", text(R.id.routes_drawer_from));
        click(R.id.routes_generate);
        assertEquals("Choose the destination.", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(R.id.routes_drawer_to);
        results = activity.findViewById(R.id.search_fragment_lv);
        results.performItemClick(results.getChildAt(1), 1, 0);
        AppRunner.settle();
        assertEquals("Giralda", text(R.id.routes_drawer_to));

        ImageButton car = activity.findViewById(R.id.routes_drawer_car);
        ImageButton walk = activity.findViewById(R.id.routes_drawer_walk);
        // Each profile button stores its travel mode at once, shows itself at alpha 255 and dims
        // the other to 80.
        walk.performClick();
        assertEquals(RouteSelection.TravelMode.Foot, StoredData.getRouteProfile());
        assertEquals(255, walk.getImageAlpha());
        assertEquals(80, car.getImageAlpha());
        car.performClick();
        assertEquals(RouteSelection.TravelMode.Car, StoredData.getRouteProfile());
        assertEquals(80, walk.getImageAlpha());
        assertEquals(255, car.getImageAlpha());
    }

    @Test
    public void routeHereStartsAtTheDeviceOrElseAtTheRegionCentre() {
        pay();
        deviceAt(CATHEDRAL);
        // With a fix at the cathedral the route starts there, giving the same 2.39 km as the
        // drawer route.
        routeHere(SANTA_JUSTA);
        assertEquals("37.38580, -5.99310", RouteSelection.getInstance().from.name);
        assertEquals("2.39 km", text(R.id.main_route_title));

        // Removing the fix makes the start fall back to 37.39, -5.965 after a toast, and the route
        // from there is 0.73 km.
        shadowOf((LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        routeHere(SANTA_JUSTA);
        assertTrue(ShadowToast.showedToast("User location is out of map"));
        assertEquals("37.39000, -5.96500", RouteSelection.getInstance().from.name);
        assertEquals("0.73 km", text(R.id.main_route_title));
    }

    @Test
    public void endsOutsideTheMapAreReplacedByTheFirstAndLastAttraction() {
        pay();
        // The presenter's attractions replace off-map ends: an off-map start becomes the first
        // item and an off-map destination the last.
        List<Point> attractions = activity.mapPresenter.attractions;
        String changed = "The location is not on the map, so a place on the map is used instead.";
        deviceAt(MADRID);
        routeHere(SANTA_JUSTA);
        assertTrue(ShadowToast.showedToast(changed));
        Route from = RouteSelection.getInstance().from;
        assertEquals(attractions.get(0).name, from.name);
        assertEquals(new LatLng(attractions.get(0).lat, attractions.get(0).lng), new LatLng(from.lat, from.lng));
        assertEquals("2.39 km", text(R.id.main_route_title));

        // Clears recorded toasts so that the next showedToast check can only match the drawer
        // route's toast.
        ShadowToast.reset();
        click(R.id.main_routes);
        pickOnMap(R.id.routes_drawer_to, MADRID);
        click(R.id.routes_generate);
        awaitRoute();
        Point last = attractions.get(attractions.size() - 1);
        assertTrue(ShadowToast.showedToast(changed));
        assertEquals(last.name, RouteSelection.getInstance().to.name);
        assertEquals("1.75 km", text(R.id.main_route_title));

        // Too few attractions to stand in: nothing is built.
        String notOnMap = "The location is not on the map.";
        // With a single attraction left there is nothing to substitute for the destination, so no
        // route is built and no line is drawn; an empty list has the same effect for Route here.
        activity.mapPresenter.attractions = attractions.subList(0, 1);
        click(R.id.main_routes);
        pickOnMap(R.id.routes_drawer_to, MADRID);
        click(R.id.routes_generate);
        assertEquals(notOnMap, ShadowToast.getTextOfLatestToast());
        assertTrue(lines().isEmpty());
        activity.mapPresenter.attractions = new ArrayList<>();
        ShadowToast.reset();
        activity.mapboxMap.performMapLongClick(SANTA_JUSTA);
        AppRunner.settle();
        click(R.id.info_route);
        assertEquals(notOnMap, ShadowToast.getTextOfLatestToast());
        assertTrue(lines().isEmpty());
    }

    @Test
    public void routeToolbarShowsKmOrMilesPerProfileAndZeroKmWhenNoRouteIsFound() {
        pay();
        deviceAt(CATHEDRAL);
        // From the cathedral to this point the car route is 2.59 km and the walking route 1.18 km.
        routeHere(new LatLng(37.3935, -5.9915));
        assertEquals("2.59 km", text(R.id.main_route_title));
        click(R.id.main_walk);
        awaitRoute();
        assertEquals("1.18 km", text(R.id.main_route_title));
        Preferences.setBoolean("is_mil", true);
        // Clicking walk again rebuilds the route with is_mil set, so 1.18 km now shows as 0.73
        // mil.
        click(R.id.main_walk);
        awaitRoute();
        assertEquals("0.73 mil.", text(R.id.main_route_title));

        // No route exists to this point, so the title reads 0 km, a Build error toast appears and
        // no line is added.
        routeHere(new LatLng(37.335, -6.045));
        assertEquals("0 km", text(R.id.main_route_title));
        assertEquals("Build error", ShadowToast.getTextOfLatestToast());
        assertTrue(lines().isEmpty());
    }
}
