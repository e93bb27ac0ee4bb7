/*
 * Runs the main map screen and acts as the host for the fragment sheets, the MainModel presenter,
 * OfflineMapUtil's bounds callback and the download broadcast receiver. onCreate builds
 * MapManifest, OfflineMapUtil, DownloadHelper, MainScreenController and MainModel in that order,
 * because each later object takes the earlier ones. It then checks the download state and asks the
 * presenter to load its data. Downloads start in onDataLoaded, and each broadcast callback sets a
 * readiness flag on downloadState; onClick reads those flags to decide which buttons may open
 * their panels. When the camera goes idle, refreshList pushes the current zoom and visible points
 * to markerManager.poisSubject. Routes go through the RouteSelection singleton: onRouteRequested
 * or the center-marker button fills it, onGenerateRoute asks the presenter to calculate, and
 * showRouteResult draws the line.
 */
package com.soltato.seville;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soltato.seville.activities.StartActivity;
import com.soltato.seville.db.ListMenu;
import com.soltato.seville.db.Point;
import com.soltato.seville.db.WikiCategoryName;
import com.soltato.seville.fragments.AttractionsListFragment;
import com.soltato.seville.fragments.DetailFragment;
import com.soltato.seville.fragments.EditFragment;
import com.soltato.seville.fragments.InfoFragment;
import com.soltato.seville.fragments.MenuFragment;
import com.soltato.seville.fragments.RouteFragment;
import com.soltato.seville.fragments.SearchFragment;
import com.soltato.seville.fragments.SettingsFragment;
import com.soltato.seville.helpers.ActivityUtils;
import com.soltato.seville.helpers.Analytics;
import com.soltato.seville.helpers.AlarmHelper;
import com.soltato.seville.helpers.AppLanguage;
import com.soltato.seville.helpers.BillingManager;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.DownloadHelper;
import com.soltato.seville.helpers.LocaleHelper;
import com.soltato.seville.helpers.MapManifest;
import com.soltato.seville.helpers.MarkerManager;
import com.soltato.seville.helpers.OfflineMapUtil;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.RouteSelection;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.RegionItem;
import com.soltato.seville.myobjects.Route;
import com.soltato.seville.presenters.MainModel;
import com.soltato.seville.receivers.DownloadManagerReceiver;
import com.soltato.seville.receivers.DownloadReceiver;
import com.soltato.seville.ui.MainScreenController;
import com.google.android.material.chip.Chip;
import com.graphhopper.GHResponse;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint3D;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, AttractionsListFragment.AttractionsListener, DetailFragment.DetailListener, EditFragment.EditListener, InfoFragment.InfoListener, MenuFragment.MenuListener, RouteFragment.RouteListener, SearchFragment.SearchHost, SettingsFragment.SettingsHost, MainModel.ViewCallback, OfflineMapUtil.BoundsCallback, DownloadManagerReceiver.DownloadCallback, PermissionsListener, OnMapReadyCallback {

    /**
     * Every lifecycle call this activity receives is forwarded to the map view, from onCreate
     * through onDestroy and onSaveInstanceState.
     */
    private MapView mapView;
    private ImageView centerMarkerImage;
    private PermissionsManager permissionsManager;
    /**
     * Stays null until the first onMapReady creates it; refreshList checks for null, but most
     * other handlers dereference it directly and so assume the map is ready.
     */
    private MarkerManager markerManager = null;
    /**
     * Holds the region offered in the region container; showSelectedRegion sets it, and
     * onRegionChosen and the region-change click clear it.
     */
    private RegionItem selectedRegion = null;
    private MapManifest mapManifest;
    /**
     * Shared readiness flags (downloading, databaseReady, graphReady, mapReady, hasRegions) that
     * the download callbacks write and onClick reads.
     */
    private OfflineMapUtil downloadState;
    private String styleUrl = "";
    private DownloadHelper downloadController;
    private DownloadManagerReceiver downloadManagerReceiver;
    private DownloadReceiver downloadReceiver;
    /**
     * Its screen field decides which points refreshList publishes, so code that switches screens
     * sets it before calling refreshList.
     */
    MainModel mapPresenter;
    private LinearLayout centerMarkerToolbar;
    private FrameLayout routeToolbar;
    private TextView routeTitle;
    private ProgressBar routeProgress;
    LinearLayout downloadToolbar;
    private TextView downloadTitle;
    private ImageButton carButton;
    private ImageButton walkButton;
    /**
     * Finds, adds and hides the fragment sheets; its activity field gives access to the fragment
     * manager used by the close handlers.
     */
    private MainScreenController navigator;
    /**
     * Null until onMapReady assigns it; onManifestCopied checks for that, but most other callers
     * assume the map has already loaded.
     */
    MapboxMap mapboxMap;
    private TextView attractionsListButton;
    private TextView mapButton;
    private TextView attractionsButton;
    private TextView searchButton;
    private TextView regionName;
    BillingManager purchaseHelper;

    /**
     * Espresso's idling resource for this screen's background work.
     */
    public androidx.test.espresso.idling.CountingIdlingResource idlingResource = new androidx.test.espresso.idling.CountingIdlingResource("DownloadGlActivity");



    /**
     * Reloads the four presenter data sets. onCreate, onDbDownloaded and onRegionChosen call it so
     * that lists and categories follow the current database.
     */
    private void resetPresenter() {
        mapPresenter.loadAttractions();
        mapPresenter.loadCategories();
        mapPresenter.loadAttractionCategories();
        mapPresenter.loadExtraCategoryPois();
    }

    /**
     * Picks one of three paths. If a DownloadManager job is still recorded, it resumes the toolbar
     * and progress polling. Else, if every component is present, it merges regions. Otherwise a
     * non-pro build copies bundled resources, and a pro build asks the user to download them.
     */
    private void updateDownloadState() {
        // First check if already downloading files
        if (isDownloadRunning()) {
            // Set before the early return so that onClick keeps blocking panels while the resumed
            // download runs.
            downloadState.downloading = true;
            downloadToolbar.setVisibility(View.VISIBLE);
            mapPresenter.startProgressPolling();
            return;
        }
        // Then check current state and start downloading if required
        if (downloadState.isAllReady()) {
            downloadState.mergeRegions();
        } else {
            if(!AppPaths.isPro) {
                mapPresenter.copyResources();
            } else {
                onMapCopyFailed();
            }
        }
    }

    /**
     * A stored id of 0 means no job; cancelDownload writes 0 back, so a cancelled download is not
     * resumed on the next start.
     */
    private static boolean isDownloadRunning() {
        long downloadId = Preferences.getLong2("download_id");
        return downloadId != 0L;
    }

    private void hideCenterMarkerToolbar() {
        centerMarkerImage.setVisibility(View.GONE);
        centerMarkerToolbar.setVisibility(View.GONE);
    }

    /**
     * Checks the database before trusting it. A failed check shows a toast and clears the flag,
     * and the presenter reloads in both cases.
     */
    private void onDbDownloaded() {
        if (downloadState.isDatabaseReady()) {
            downloadState.databaseReady = true;
        } else {
            Toast.makeText(this, "Db download error", Toast.LENGTH_LONG).show();
            downloadState.databaseReady = false;
        }
        resetPresenter();
    }

    /**
     * Reads the manifest corners as lu=west, ld=south, ru=north, rd=east and takes their
     * midpoints; for example, south 37.30 and north 37.50 give a latitude of 37.40. Each of the
     * four keys must be present because the Double values are unboxed. Returns null when the
     * manifest has no bounds.
     */
    private LatLng getBoundsCenter() {
        HashMap<String, Double> bounds = mapManifest.getMapBounds();
        if (bounds != null) {
            double west = bounds.get("lu");
            double south = bounds.get("ld");
            double north = bounds.get("ru");
            double east = bounds.get("rd");
            double centerLat = south + (north - south) / 2.0;
            double centerLong = west + (east - west) / 2.0;
            return new LatLng(centerLat, centerLong);
        }
        return null;
    }

    /**
     * Returns to the Main screen. The camera is recentred only when it has left the region, so a
     * user panning inside the map keeps their view.
     */
    private void closeCategoryPanel() {
        if (!isLocationOnMap(mapboxMap.getCameraPosition().target)) {
            resetCamera();
        }
        navigator.setCategoryScrollVisibility(View.GONE);
        attractionsListButton.setVisibility(View.GONE);
        markerManager.clearMarkers();
        markerManager.removeOtherAnnotations();
        mapPresenter.clearPois();
        navigator.hideCategoryToolbar();
        navigator.hideRouteFragment();
        // Set before refreshList so that the republished points are the Main-screen set and not
        // the attractions.
        mapPresenter.screen = MainModel.Screen.Main;
        refreshList();
    }

    /**
     * Uses the same zoom 10 at the bounds center as onRegionChosen, onMapReady and
     * onManifestCopied.
     */
    private void resetCamera() {
        CameraPosition.Builder cameraBuilder = new CameraPosition.Builder().target(getBoundsCenter()).zoom(10.0);
        mapboxMap.setCameraPosition(cameraBuilder.build());
    }

    private void showDownloadInProgress() {
        String msg = getString(R.string.downloading_in_progress);
        navigator.showErrorDialog(msg);
    }

    /**
     * Sends an analytics event whose JSON maps the device language to the active region id; the
     * positive button starts the billing purchase flow.
     */
    private void showBuyDialog() {
        Analytics.trackEvent("BuyAlert", "{\"" + Locale.getDefault().getLanguage() + "\":\"" + Preferences.getString2("active_app_id", "") + "\"}");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.pro_version_required))
                .setPositiveButton(getString(R.string.buy_for, Preferences.getString2("pro_price", "")), (dialogInterface, id) -> purchaseHelper.launchPurchaseFlow())
                .setNegativeButton(getString(R.string.close), (dialog, id) -> {})
                .show();
    }

    /**
     * ImageView's integer alpha runs from 0 to 255: the active travel mode is fully opaque and the
     * other is dimmed to 80.
     */
    private void showCarMode() {
        carButton.setAlpha(255);
        walkButton.setAlpha(80);
    }

    private void showFootMode() {
        carButton.setAlpha(80);
        walkButton.setAlpha(255);
    }

    /**
     * Does nothing without location permission, so onPermissionResult calls it again once
     * permission is granted. CameraMode.NONE shows the position dot without letting location
     * updates move the camera.
     */
    private void enableLocationComponent(Style style) {
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            LocationComponent locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(this, style).build());
            locationComponent.setLocationComponentEnabled(true);
            locationComponent.setCameraMode(CameraMode.NONE);
            locationComponent.setRenderMode(RenderMode.NORMAL);
        }
    }

    /**
     * Exposes the presenter's list directly, so the menu sees any later reload without a copy.
     */
    @Override
    public final List<ListMenu> getCategories() {
        return mapPresenter.categories;
    }

    /**
     * Closes the menu sheet, hiding the keyboard first.
     */
    @Override
    public final void onMenuClose() {
        // Hides the keyboard first so it does not stay over the map after the sheet slides out.
        ActivityUtils.hideKeyboard(navigator.activity);
        MenuFragment menuFragment = navigator.findMenuFragment();
        if (menuFragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.remove(menuFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onCloseDrawer() {
        navigator.hideRouteFragment();
    }

    @Override
    public final void onSaved() {
        // After an edit is saved, the selection and markers are cleared and refreshList redraws,
        // so the edited place appears with its new data.
        navigator.hideInfoFragment();
        markerManager.resetSelected();
        markerManager.clearMarkers();
        markerManager.removeOtherAnnotations();
        refreshList();
    }

    @Override
    public final void onGenerateRoute() {
        // Routing needs the purchase flag stored in Preferences under the app package key; without
        // it the buy dialog appears and no route is started.
        if (!Preferences.getBoolean2(AppPaths.getAppPackage(), false)) {
            showBuyDialog();
            return;
        }
        // Removes the previous polyline before a new calculation; the car and walk buttons also
        // land here, so switching mode replaces the old route.
        markerManager.removeRoute();
        routeToolbar.setVisibility(View.VISIBLE);
        if (StoredData.getRouteProfile().equals(RouteSelection.TravelMode.Car)) {
            showCarMode();
        } else {
            showFootMode();
        }
        // The title is cleared and the spinner shown until showRouteResult fills in the distance
        // and hides the spinner again.
        routeTitle.setText("");
        routeProgress.setVisibility(View.VISIBLE);
        // Runs with the from and to points already stored in RouteSelection by onRouteRequested or
        // the center-marker button.
        mapPresenter.calculateRoute();
    }

    @Override
    public final void onClose() {
        navigator.hideInfoFragment();
        markerManager.resetSelected();
    }

    @Override
    public final void onDetailClose() {
        // Removes the detail sheet only if it is present, so a repeated close is harmless.
        DetailFragment detailFragment = navigator.findDetailFragment();
        if (detailFragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.remove(detailFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onAttractionsListClose() {
        // Hides the keyboard through this activity rather than through navigator.activity; both
        // refer to the screen the list sits on.
        ActivityUtils.hideKeyboard(this);
        AttractionsListFragment attractionsListFragment = navigator.findAttractionsListFragment();
        if (attractionsListFragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.remove(attractionsListFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onRegionChosen() {
        // The order matters. Selection and bounds are cleared and the manifest reloaded before
        // getBoundsCenter and updateDownloadState run, so both work on the newly chosen region.
        selectedRegion = null;
        mapPresenter.mapBounds = null;
        mapManifest.load();
        updateDownloadState();
        resetPresenter();
        CameraPosition.Builder cameraBuilder = new CameraPosition.Builder().target(getBoundsCenter()).zoom(10.0);
        mapboxMap.setCameraPosition(cameraBuilder.build());
    }

    @Override
    public final void showProgressValue(int progress) {
        // Builds the toolbar text from the percentage and the title of the stored download type;
        // for example, progress 42 with title "Map" shows "42 % Map".
        int downloadType = Preferences.getInt2("download_type");
        final String title = downloadController.getDownloadTitle(downloadType);
        downloadTitle.setText(String.format(Locale.getDefault(), "%d %% %s", progress, title));
    }

    @Override
    public final void onEditPlace(Point place) {
        // Reuses a fragment already in the manager, found by tag, or creates one; it is added only
        // when not already attached, so repeated taps do not stack sheets.
        EditFragment editFragment = navigator.findEditFragment();
        if (editFragment == null) {
            editFragment = EditFragment.newInstance();
        }
        if (!editFragment.isAdded()) {
            EditFragment.EditListener listener;
            try {
                // The cast fails only if navigator.activity does not implement EditListener; the
                // failure is logged and the fragment gets a null listener instead of crashing.
                listener = (EditFragment.EditListener) navigator.activity;
            } catch (ClassCastException e) {
                Log.e("MainView", e.getLocalizedMessage());
                listener = null;
            }
            editFragment.listener = listener;
            new StringBuilder("Poi name: ").append(place.name);
            editFragment.attraction = place;
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.add(R.id.main_fl, editFragment, "edit_tag");
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the sheet open even after the state has been saved, at
            // the cost of not restoring it.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void showSelectedRegion(RegionItem region) {
        // Hides the offer when the region has no name, a download is running, its size is 0 or it
        // is already the active region.
        if (region.name.isEmpty() || downloadState.downloading || region.s_mb.a == 0.0 || region.id.equals(Preferences.getString2("active_app_id", ""))) {
            navigator.hideRegionContainer();
            return;
        }
        selectedRegion = region;
        String title = getString(R.string.download);
        // A pro build shows the size, for example "Download 12.5 Mb", or "change region" if the
        // city is already saved; a non-pro build always shows the install text.
        if (AppPaths.isPro) {
            title += " " + selectedRegion.s_mb.a + " Mb";
            for (RegionItem savedCity : StoredData.getSavedCities()) {
                if (savedCity.name.equals(selectedRegion.name)) {
                    title = getString(R.string.change_region);
                    break;
                }
            }
        } else {
            title = getString(R.string.install);
        }
        navigator.regionChangeButton.setText(title);
        navigator.regionContainer.setVisibility(View.VISIBLE);
        regionName.setText(region.name);
    }

    @Override
    public final void onRouteRequested(Route to) {
        // Without permission it only asks and returns; the user has to request the route again
        // after granting.
        if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            requestLocationPermission();
            return;
        }
        // getLastLocation returns null when permission is missing or the location component is not
        // active yet; the route then starts from the region center.
        Location location = getLastLocation();
        Route from;
        if (location != null) {
            final double locationLat = location.getLatitude();
            final double locationLong = location.getLongitude();
            // The label keeps five decimals, for example 37.38910, -5.98450 in a locale that uses
            // dot decimals.
            from = new Route(locationLat, locationLong, String.format(Locale.getDefault(), "%.5f, %.5f", locationLat, locationLong));
        } else {
            Toast.makeText(this, "User location is out of map", Toast.LENGTH_LONG).show();
            LatLng center = getBoundsCenter();
            from = new Route(center.getLatitude(), center.getLongitude(), String.format(Locale.getDefault(), "%.5f, %.5f", center.getLatitude(), center.getLongitude()));
        }
        // The singleton shares the endpoints with the center-marker button and with
        // showRouteResult, which reads to for the camera target.
        final RouteSelection routeSelection = RouteSelection.getInstance();
        routeSelection.from = from;
        routeSelection.to = to;
        // Goes through the same purchase gate and spinner setup as the mode buttons.
        onGenerateRoute();
    }

    @Override
    public final void showRouteResult(GHResponse result) {
        // A null or failed response leaves the toolbar showing "0 km" and a toast; the spinner is
        // hidden after both branches.
        if (result == null || result.hasErrors()) {
            routeTitle.setText("0 km");
            Toast.makeText(this, "Build error", Toast.LENGTH_LONG).show();
        } else {
            // Close travel mode screen here
            navigator.hideRouteFragment();
            PathWrapper bestPath = result.getBest();
            double dist;
            String distanceLabel;
            // Path distance is in metres: 5000 m shows as 3.11 mil. with the is_mil preference, or
            // 5.00 km without it.
            if (Preferences.getBoolean2("is_mil", false)) {
                dist = bestPath.getDistance()/1609.0;
                distanceLabel = String.format(Locale.getDefault(), "%.2f %s", dist, "mil.");
            } else {
                dist = bestPath.getDistance()/1000.0;
                distanceLabel = String.format(Locale.getDefault(), "%.2f %s", dist, "km");
            }
            routeTitle.setText(distanceLabel);

            // Zoom into route
            Route destination = RouteSelection.getInstance().to;
            if (destination != null) {
                // Builds on the current camera position, so only the target moves to the
                // destination and the zoom is kept.
                CameraPosition position = new CameraPosition.Builder(mapboxMap.getCameraPosition()).target(new LatLng(destination.lat, destination.lng)).build();
                mapboxMap.setCameraPosition(position);
            }
            // Draw route line
            MarkerManager markerManager = this.markerManager;
            PointList points = bestPath.getPoints();
            PolylineOptions options = new PolylineOptions().width(3.0F).color(Color.RED);
            for (GHPoint3D point : points) {
                options.add(new LatLng(point.lat, point.lon));
            }
            // Stored on markerManager.routeLine so that removeRoute can take the line off the map
            // when a new route is built or the toolbar is closed.
            markerManager.routeLine = markerManager.map.addPolyline(options);
            // Keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        routeProgress.setVisibility(View.GONE);
    }

    @Override
    public final void onBoundsReady(LatLngBounds bounds) {
        // Once bounds are set, the camera-idle listener starts pushing positions to the presenter.
        // Asking for the map again only recentres it, because onMapReady returns early on the
        // second call.
        mapPresenter.mapBounds = bounds;
        navigator.hideProgressBar();
        mapView.getMapAsync(this);
    }

    @Override
    public final void searchPlaces(String words) {
        mapPresenter.search(words);
    }

    @Override
    public final void openCategory(String categoryId, String title) {
        // Clears the old markers before the presenter publishes the category's results.
        markerManager.clearMarkers();
        mapPresenter.searchAndPublish(categoryId, title);
    }

    @Override
    public final void showCategories(ArrayList<WikiCategoryName> loadedCategories) {
        // Rebuilds the chips from scratch. Each tag carries the category id, which onClick reads
        // back as an Integer to filter attractions.
        navigator.categoryChipGroup.removeAllViews();
        for (WikiCategoryName loadedCategory : loadedCategories) {
            Chip chip = (Chip) LayoutInflater.from(navigator.activity).inflate(R.layout.chip, navigator.categoryChipGroup, false)
                    .findViewById(R.id.chips_item_filter);
            chip.setText(loadedCategory.title);
            chip.setTag(loadedCategory.id);
            chip.setOnClickListener(navigator.clickListener);
            navigator.categoryChipGroup.addView(chip);
        }
    }

    @Override
    public final void showPois(List<Point> loadedPois) {
        // Loaded points are dropped if the info sheet is not open.
        InfoFragment infoFragment = navigator.findInfoFragment();
        if (infoFragment != null) {
            infoFragment.setPlaces(loadedPois);
        }
    }

    @Override
    public final void onMoreRequested(List<Point> places, String currentName) {
        // Uses the same purchase gate as routing.
        if (!Preferences.getBoolean2(AppPaths.getAppPackage(), false)) {
            showBuyDialog();
            return;
        }
        DetailFragment detailFragment = navigator.findDetailFragment();
        if (detailFragment == null) {
            detailFragment = DetailFragment.newInstance(new ArrayList<>(places), currentName);
        } else {
            // An existing sheet has its arguments updated with the new points and name instead of
            // being recreated.
            Bundle arguments = detailFragment.getArguments();
            if (arguments != null) {
                arguments.putParcelableArrayList("pois", new ArrayList<>(places));
                arguments.putString("lang", currentName);
            }
        }
        if (!detailFragment.isAdded()) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.route_slide_in, R.anim.roue_slide_out, R.anim.route_slide_in, R.anim.roue_slide_out);
            transaction.add(R.id.main_fl, detailFragment, "detail_tag");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final boolean isLocationOnMap(LatLng location) {
        HashMap<String, Double> bounds = mapManifest.getMapBounds();
        if (bounds != null && location != null) {
            double west = bounds.get("lu");
            double south = bounds.get("ld");
            double north = bounds.get("ru");
            double east = bounds.get("rd");
            return south < location.getLatitude()
                    && north > location.getLatitude()
                    && west < location.getLongitude()
                    && east > location.getLongitude();
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrap context with the saved app language
        String lang = AppLanguage.getSavedLanguage();
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, lang));
    }

    @Override
    public final void onDataLoaded() {
        // Reloads the manifest so the download uses the new region's file names. It then resets
        // every readiness flag and starts with the SQLite file as type 1; later steps continue
        // from the broadcast callbacks.
        mapManifest.load();
        Analytics.trackEvent("Download", "{\"Start\":\"" + Preferences.getString2("active_app_id", "") + "\"}");
        downloadState.downloading = true;
        downloadState.databaseReady = false;
        downloadState.graphReady = false;
        downloadState.mapReady = false;
        downloadController.startDownload(AppPaths.getBaseUrl(), AppPaths.getSqliteFileName(), 1);
        downloadToolbar.setVisibility(View.VISIBLE);
        mapPresenter.startProgressPolling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* Обращаемся к статическому методу getInstance абстрактного класса Mapbox.
        Это инициализация доступа к объекту Mapbox, который управляет учетной записью пользователя.
        В качестве параметров передаем текущий контекст – MainActivity.this и ключ доступа к mapbox */
        Mapbox.getInstance(MainActivity.this, getString(R.string.access_token));

        /* Вызываем метод родительского класса, срабатывающий при старте мобильного приложения */
        super.onCreate(savedInstanceState);

        /* Устанавливаем разметку layout-файл activity_main.xml вместо
        запуска окна с единственным элементом MapView */
        setContentView(R.layout.activity_main);

        // Billing is created early because buy dialogs can open as soon as any panel is used.
        purchaseHelper = new BillingManager(this);
        // Initialize mapView
        mapView = findViewById(R.id.mapView);
        // This contains the MapView in XML and needs to be called after the access token is configured.
        mapView.onCreate(savedInstanceState);
        // The map is also requested again from onBoundsReady; only the first onMapReady sets it up.
        mapView.getMapAsync(this);
        // The activity is the PermissionsListener, so results come back through
        // onPermissionResult.
        permissionsManager = new PermissionsManager(this);

        // Init GUI
        centerMarkerImage = findViewById(R.id.main_center_marker);
        mapButton = findViewById(R.id.main_map);
        mapButton.setOnClickListener(this);
        attractionsButton = findViewById(R.id.main_attractions);
        attractionsButton.setOnClickListener(this);
        searchButton = findViewById(R.id.main_search);
        searchButton.setOnClickListener(this);
        regionName = findViewById(R.id.main_region_name);
        TextView regionAds = findViewById(R.id.main_region_ads);
        findViewById(R.id.main_region_change).setOnClickListener(this);
        // The region ads label only appears in the non-pro build.
        if (AppPaths.isPro) {
            regionAds.setVisibility(View.GONE);
        } else {
            regionAds.setVisibility(View.VISIBLE);
        }
        TextView routesButton = findViewById(R.id.main_routes);
        routesButton.setOnClickListener(this);
        TextView settingsButton = findViewById(R.id.main_menu);
        settingsButton.setOnClickListener(this);
        ImageView clearChipGroupButton = findViewById(R.id.main_category_close);
        clearChipGroupButton.setOnClickListener(this);

        centerMarkerToolbar = findViewById(R.id.main_center_marker_toolbar);
        Button okCenterMarkerButton = findViewById(R.id.main_center_marker_ok);
        okCenterMarkerButton.setOnClickListener(this);
        findViewById(R.id.main_center_marker_close).setOnClickListener(this);

        routeToolbar = findViewById(R.id.main_route_toolbar);
        routeTitle = findViewById(R.id.main_route_title);
        routeProgress = findViewById(R.id.main_route_pb);
        ImageView closeRouteButton = findViewById(R.id.main_route_close);
        closeRouteButton.setOnClickListener(this);
        findViewById(R.id.main_my_position).setOnClickListener(this);
        findViewById(R.id.main_cancel_downloading).setOnClickListener(this);
        downloadToolbar = findViewById(R.id.main_download_toolbar);
        downloadTitle = findViewById(R.id.main_download_toolbar_title);
        attractionsListButton = findViewById(R.id.main_show_attractions_list);
        attractionsListButton.setOnClickListener(this);
        carButton = findViewById(R.id.main_car);
        carButton.setOnClickListener(this);
        walkButton = findViewById(R.id.main_walk);
        walkButton.setOnClickListener(this);

        // Initialize for check installed maps
        mapManifest = new MapManifest(this);

        // The activity is passed as the bounds callback, so onBoundsReady receives the computed
        // bounds.
        downloadState = new OfflineMapUtil(this, mapManifest, this);
        downloadController = new DownloadHelper(this, downloadState, mapManifest);

        // The controller must exist before MainModel, which takes it, and before
        // updateDownloadState, which may show dialogs through it.
        navigator = new MainScreenController(this);
        mapPresenter = new MainModel(this, downloadState, navigator);

        // Runs after every helper exists, because each branch touches downloadState, the toolbar
        // or the presenter.
        updateDownloadState();

        mapPresenter.checkAdTracking();
        resetPresenter();

        // Reads the counter before it is incremented below, so the rate dialog shows on counts 4,
        // 8, 12 and so on, never on the first start (0), and never once rate was clicked.
        int startCounter = Preferences.getInt2("start_counter");
        if (!Preferences.getBoolean2("rated_clicked", false) && startCounter != 0 && startCounter % 4 == 0) {
            navigator.showRateDialog();
        }
        final AlarmHelper alarm = new AlarmHelper(this);
        alarm.scheduleAlarm();
        Preferences.setInt("start_counter", Preferences.getInt2("start_counter") + 1);


        // Show alert when start activity from notification
        Intent intent = getIntent();
        // A launch from the notification offers a map update; accepting shows the toolbar and
        // copies resources from the region's JSON URL.
        if (intent != null) {
            boolean isFromNotification = intent.getBooleanExtra("is_from_notification", false);
            if (isFromNotification) {
                String msg = getString(R.string.update_map_ask);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setPositiveButton(getString(R.string.yes), (dialogInterface, id) -> {
                            downloadToolbar.setVisibility(View.VISIBLE);
                            mapPresenter.copyResourcesFor(AppPaths.getJsonUrl());
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .setMessage(msg);
                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

        // These actions are broadcast by the download flow, and DownloadManagerReceiver turns them
        // into the DownloadCallback methods implemented here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("sqlite_downloaded");
        filter.addAction("graph_downloaded");
        filter.addAction("pics_downloaded");
        filter.addAction("big_pics_downloaded");
        filter.addAction("map_downloaded");
        filter.addAction("my_download_error");
        downloadManagerReceiver = new DownloadManagerReceiver(this);
        registerReceiver(downloadManagerReceiver, filter);

        // A second receiver listens for the system DownloadManager completion broadcast; both are
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new DownloadReceiver();
        registerReceiver(downloadReceiver, intentFilter);
    }

    // Add the mapView lifecycle to the activity's lifecycle methods
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Disposes the presenter's subscriptions so that polling and loads cannot call back into a
        // destroyed activity.
        mapPresenter.disposables.dispose();
        if (downloadManagerReceiver != null) {
            unregisterReceiver(downloadManagerReceiver);
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Delegates to the Mapbox PermissionsManager, which reports back through
        // onPermissionResult.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    @Override
    public void onPermissionResult(boolean granted) {
        // Location can only be enabled on a loaded style, so enabling waits for getStyle's
        // callback.
        if (granted) {
            mapboxMap.getStyle(new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(Style style) {
                    enableLocationComponent(style);
                }
            });
        } else {
            Toast.makeText(this, "Error. No GPS permission.", Toast.LENGTH_LONG).show();
        }
    }

    // Set startup position, map listeners and style
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // Recentring runs on every call, including the repeat request from onBoundsReady, before
        // the early return.
        mapboxMap.setCameraPosition(new CameraPosition.Builder().target(getBoundsCenter()).zoom(10.0).build());
        // Asked again from onBoundsReady, the map is only centred: listeners and the selection
        // marker are added once.
        if (this.mapboxMap == mapboxMap) {
            return;
        }
        // Each time the camera settles, the marker list is refreshed; the target is sent to the
        // presenter only once bounds exist.
        mapboxMap.addOnCameraIdleListener(() -> {
            refreshList();
            LatLng location = this.mapboxMap.getCameraPosition().target;
            if (mapPresenter.mapBounds != null && location != null) {
                mapPresenter.locationSubject.onNext(location);
            }
        });
        // A long press opens the info sheet for an arbitrary spot under a random id, with an
        // unhighlighted selection; returning true consumes the event.
        mapboxMap.addOnMapLongClickListener(latLng -> {
            markerManager.setSelectedPosition(latLng);
            markerManager.setSelectedHighlight(false);
            navigator.addInfoFragment(MarkerManager.randomId(), latLng);
            return true;
        });
        mapboxMap.addOnMapClickListener(point -> {
            markerManager.resetSelected();
            navigator.hideInfoFragment();
            return true;
        });
        // Marker titles carry numeric place ids; a title that does not parse, such as the empty
        // title of the selection marker, is ignored.
        mapboxMap.setOnMarkerClickListener(marker -> {
            Integer placeId = MarkerManager.parseIntOrNull(marker.getTitle());
            if (placeId != null) {
                // If the info sheet cannot be added for that id, the selection is reset instead of
                // highlighted.
                if (navigator.addInfoFragment(placeId, null)) {
                    markerManager.setSelectedPosition(marker.getPosition());
                    boolean hasImages = false;
                    if (mapPresenter.screen.equals(MainModel.Screen.Attractions)) {
                        // On the Attractions screen the highlight depends on whether a picture
                        // exists at filesDir/<active app id>/204/<id>.jpg.
                        File file = new File(getFilesDir(), AppPaths.getActiveAppId());
                        File file204 = new File(file, "204/" + placeId + ".jpg");
                        hasImages = file204.exists();
                    }
                    markerManager.setSelectedHighlight(hasImages);
                } else {
                    navigator.hideInfoFragment();
                    markerManager.resetSelected();
                }
            }
            return true;
        });
        // Set style, match labels language to the device
        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {
                enableLocationComponent(style);
                styleUrl = style.getUrl();
                LocalizationPlugin localizationPlugin = new LocalizationPlugin(mapView, mapboxMap, style);
                localizationPlugin.matchMapLanguageWithDeviceDefault();
            }
        });
        // Kept across calls so that markers and routes stay tied to a single manager.
        if (this.markerManager == null) {
            this.markerManager = new MarkerManager(this, mapboxMap);
        }
        // Assigned only after the listeners are added; the equality check above depends on this to
        // skip setup on later calls.
        this.mapboxMap = mapboxMap;
        MarkerManager markerManager = this.markerManager;
        if (markerManager.map != null) {
            // Adds a placeholder selection marker at 0,0 with an empty icon and title, which
            // setSelectedPosition can then move.
            markerManager.selectedMarker = markerManager.map.addMarker(new MarkerOptions().icon(markerManager.emptySelectedIcon()).position(new LatLng(0.0, 0.0)).title(""));
        }
    }

    @Override
    public final void refreshMarkers() {
        // Starts the best-fit search at zoom 14.
        zoomToBestFit(14);
    }

    @Override
    public final void dismiss() {
        // Refreshes the route sheet's labels first so a point picked in search shows there once
        // the search sheet closes.
        RouteFragment routeFragment = navigator.findRouteFragment();
        if (routeFragment != null) {
            routeFragment.refreshLabels();
        }
        ActivityUtils.hideKeyboard(navigator.activity);
        SearchFragment searchFragment = navigator.findSearchFragment();
        if (searchFragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.remove(searchFragment);
            transaction.commit();
        }
    }

    @Override
    public final void refreshList() {
        // Before the first onMapReady the manager is null and nothing is published.
        MarkerManager markerManager = this.markerManager;
        if (markerManager != null) {
            // The zoom is truncated, so 13.7 is sent as 13.
            Integer zoom = (int) mapboxMap.getCameraPosition().zoom;
            Log.d("MainModel", "getActiveData");
            List<Point> pois;
            // Main and Attractions ask the presenter for their visible points; any other screen
            // publishes an empty list, which clears the markers.
            switch (mapPresenter.screen) {
                case Main:
                    pois = mapPresenter.getScreenPois(false);
                    break;
                case Attractions:
                    pois = mapPresenter.getScreenPois(true);
                    break;
                default:
                    pois = new ArrayList<>();
                    break;
            }
            Pair<Integer, List<Point>> values = new Pair<>(zoom, pois);
            markerManager.poisSubject.onNext(values);
        }
    }

    @Override
    public final void onSettingsClose() {
        SettingsFragment settingsFragment = navigator.findSettingsFragment();
        if (settingsFragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.remove(settingsFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onClosed() {
        ActivityUtils.hideKeyboard(navigator.activity);
        EditFragment editFragment = navigator.findEditFragment();
        if (editFragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.remove(editFragment);
            transaction.commit();
        }
    }

    @Override
    public final void requestLocationPermission() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.to_see_your_position_on_the_map_you_have_to_give_permission))
                .setPositiveButton(getString(R.string.give_permission), (dialogInterface, id) -> permissionsManager.requestLocationPermissions(MainActivity.this))
                .setNegativeButton(getString(R.string.close), (dialog, id) -> {
                    // nothing, close dialog
                })
                .show();
    }

    @Override
    public final void cancelDownload() {
        // Clears both stored download keys, so isDownloadRunning is false on the next start and
        // the progress text has no type.
        mapPresenter.cancelled = true;
        downloadToolbar.setVisibility(View.GONE);
        downloadState.downloading = false;
        Preferences.setLong("download_id", 0L);
        Preferences.setInt("download_type", 0);
        navigator.hideProgressBar();
    }

    @Override
    public final void onRegionRemoved(String city) {
        mapPresenter.removeRegion(city);
    }

    @Override
    public final void onSettingsRequested() {
        // Same reuse-or-create and add-once pattern as the edit and detail sheets.
        SettingsFragment settingsFragment = navigator.findSettingsFragment();
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
        }
        if (!settingsFragment.isAdded()) {
            androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.add(R.id.main_fl, settingsFragment, "settings_tag");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void showPlaces(List<Point> filteredList) {
        new StringBuilder("Total searched pois: ").append(filteredList.size());
        markerManager.clearMarkers();
        markerManager.removeOtherAnnotations();
        // Search results replace the Main screen's points, so later refreshList calls show only
        // the results.
        mapPresenter.screen = MainModel.Screen.Main;
        mapPresenter.allPois = filteredList;
        // A single hit is shown close up at zoom 16; several hits go through the stepwise
        // zoom-out.
        if (filteredList.size() == 1) {
            Point point = filteredList.get(0);
            CameraPosition.Builder cameraBuilder = new CameraPosition.Builder().target(new LatLng(point.lat, point.lng)).zoom(16.0);
            mapboxMap.setCameraPosition(cameraBuilder.build());
        } else {
            zoomToBestFit(14);
        }
    }

    @Override
    public final void onMapCopyFailed() {
        String dialog;
        double fileSize = getIntent().getDoubleExtra("size", 0.0);
        if (fileSize != 0.0) {
            dialog = String.format(Locale.getDefault(), "%s %.2f Mb?", getString(R.string.download), fileSize);
        } else {
            // Otherwise the missing-components pair gives bytes and a description; for example,
            // 52428800 bytes / 1024 / 1024 shows 50.00 Mb followed by that description.
            Pair<String, Long> data = downloadState.getMissingComponents();
            final double size = (data.second.floatValue()/1024)/1024;
            dialog = String.format(Locale.getDefault(), "%s %.2f Mb? %s", getString(R.string.download), size, data.first);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Yes copies the region's resources; No only hides the progress bar.
        builder.setPositiveButton(getString(R.string.yes), (dialog2, id) -> mapPresenter.copyResourcesFor(AppPaths.getJsonUrl()))
                .setNegativeButton(getString(R.string.no), (dialog2, id) -> navigator.hideProgressBar())
                .setMessage(dialog);
        androidx.appcompat.app.AlertDialog mapDownloadDialog = builder.create();
        mapDownloadDialog.show();
    }

    @Override
    public final boolean onManifestCopied() {
        mapManifest.load();
        if (mapboxMap != null) {
            CameraPosition.Builder cameraBuilder = new CameraPosition.Builder().target(getBoundsCenter()).zoom(10.0);
            mapboxMap.setCameraPosition(cameraBuilder.build());
        }
        return false;
    }

    @Override
    public final void onDatabaseDownloaded() {
        onDbDownloaded();
    }

    @Override
    public final void onPlaceNotFound(int placeId) {
        mapPresenter.loadPlace(placeId);
    }

    @Override
    public final void showError(String msg) {
        navigator.showErrorDialog(msg);
    }

    @Override
    public final void pickOnMap() {
        navigator.hideRouteFragment();
        centerMarkerImage.setVisibility(View.VISIBLE);
        centerMarkerToolbar.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings( {"MissingPermission"})
    @Override
    public final Location getLastLocation() {
        // From API 23, location is only read when fine or coarse permission is granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.
                    PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        // Without an active location component, for example before the style has loaded, it asks
        // the user to wait and returns null.
        if (mapboxMap.getLocationComponent().isLocationComponentActivated()) {
            return mapboxMap.getLocationComponent().getLastKnownLocation();
        }
        Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_LONG).show();
        return null;
    }

    @Override
    public final boolean onMapboxCopied() {
        // Records the time of the copy after merging the regions.
        downloadState.mergeRegions();
        StoredData.setMapboxCopiedDate(Calendar.getInstance().getTimeInMillis());
        return false;
    }

    @Override
    public final boolean onDatabaseCopied() {
        onDbDownloaded();
        return false;
    }

    @Override
    public final boolean onGraphArchiveReady() {
        mapPresenter.extractGraphArchive();
        return false;
    }

    @Override
    public final void onGraphDownloadResult() {
        // Validates the extracted graph and sets graphReady, which gates the routes button.
        if (downloadState.isGraphValid()) {
            downloadState.graphReady = true;
        } else {
            Toast.makeText(this, "Graph download error", Toast.LENGTH_LONG).show();
            downloadState.graphReady = false;
        }
    }

    @Override
    public final void onGraphArchiveDownloaded() {
        mapPresenter.extractGraphArchive();
    }

    @Override
    public final void onMapDownloaded() {
        // Ends the download: the presenter is flagged cancelled, downloading is cleared and the
        // toolbar hidden, whether or not the map check passed.
        if (downloadState.isMapReady()) {
            downloadState.mapReady = true;
            downloadState.mergeRegions();
        } else {
            Toast.makeText(this, "Map download error", Toast.LENGTH_LONG).show();
            downloadState.mapReady = false;
        }
        mapPresenter.cancelled = true;
        // The End analytics event is only sent when every component checks out.
        if (downloadState.isAllReady()) {
            Analytics.trackEvent("Download", "{\"End\":\"" + Preferences.getString2("active_app_id", "") + "\"}");
        }
        downloadState.downloading = false;
        downloadToolbar.setVisibility(View.GONE);
    }

    @Override
    public final boolean onPicsArchiveReady() {
        mapPresenter.extractPictures(false);
        return false;
    }

    @Override
    public final boolean onBigPicsArchiveReady() {
        mapPresenter.extractPictures(true);
        return false;
    }

    // Lowers the zoom step by step until markers other than favorites are visible
    public final void zoomToBestFit(int zoom) {
        Location location = MainActivity.this.getLastLocation();
        if (location != null && MainActivity.this.isLocationOnMap(new LatLng(location.getLatitude(), location.getLongitude()))) {
            CameraPosition cameraPosition = new CameraPosition.Builder(mapboxMap.getCameraPosition()).zoom(zoom).target(new LatLng(location.getLatitude(), location.getLongitude())).build();
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
            // Each step moves to the current zoom and then waits 1000 ms so the markers can be
            // published before they are counted.
            mapboxMap.moveCamera(cu, new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }
                @Override
                public void onFinish() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The check comes after the move, so the search stops at zoom 7 and
                            // then jumps to the user's position at zoom 14.
                            if (zoom == 7) {
                                moveToMyPosition();
                            } else {
                                int titlesSize = 0;
                                if (mapboxMap != null) {
                                    titlesSize = mapboxMap.getAnnotations().size();
                                }
                                Log.d("BestZoom", "getAnnotationsSize: " + titlesSize);
                                // Too few annotations means the view shows little beyond the
                                // favorites, so the search steps down one level; for example 14 →
                                // 13 → 12 until enough markers appear or zoom 7 is reached.
                                if (titlesSize <= StoredData.getFavorites().length + 1) {
                                    zoomToBestFit(zoom - 1);
                                } else {
                                    new StringBuilder("Best zoom is ").append(zoom);
                                }
                            }
                        }
                    }, 1000);
                }
            });
        } else {
            resetCamera();
        }
    }

    @Override
    public void onAttractionSelected(Point point) {
        // Jumps straight to zoom 16 on the chosen attraction.
        CameraPosition.Builder cameraBuilder = new CameraPosition.Builder().target(new LatLng(point.lat, point.lng)).zoom(16.0);
        mapboxMap.setCameraPosition(cameraBuilder.build());
    }

    @Override
    public final void onLanguageChanged() {
        // Restarts from StartActivity and finishes every activity in the task, so
        // attachBaseContext applies the new language to a fresh screen.
        Intent intent = new Intent(navigator.activity, StartActivity.class);
        navigator.activity.startActivity(intent);
        navigator.activity.finishAffinity();
    }

    @Override
    public final void onPickPoint() {
        navigator.showSearchFragment(true);
    }

    /**
     * Always returns true. A missing location leads to a permission request if permission is
     * absent, otherwise to a "not found" toast.
     */
    public final boolean moveToMyPosition() {
        final Location location = getLastLocation();
        if (location != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder(mapboxMap.getCameraPosition()).zoom(14.0).target(new LatLng(location.getLatitude(), location.getLongitude())).build();
            mapboxMap.setCameraPosition(cameraPosition);
        } else if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            requestLocationPermission();
        } else {
            Toast.makeText(this, getString(R.string.your_position_not_found), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_map:
                // The map button and the category close button share the same teardown.
                closeCategoryPanel();
                break;
            case R.id.main_attractions:
                // Pulls the camera back into the region first, so the attractions view opens over
                // the map area.
                if (!isLocationOnMap(mapboxMap.getCameraPosition().target)) {
                    resetCamera();
                }
                // The attractions need the database, so they are blocked only while it is still
                // missing; other downloads may still be running.
                if (downloadState.downloading && !downloadState.databaseReady) {
                    showDownloadInProgress();
                    break;
                }
                if (downloadState.databaseReady && downloadState.hasRegions) {
                    attractionsListButton.setVisibility(View.VISIBLE);
                    // The category chips only appear when there are at least two categories to
                    // choose between.
                    if (mapPresenter.attractionCategories != null && mapPresenter.attractionCategories.size() >= 2) {
                        navigator.setCategoryScrollVisibility(View.VISIBLE);
                    }
                    markerManager.clearMarkers();
                    markerManager.removeOtherAnnotations();
                    navigator.showCategoryTitle(getString(R.string.attractions_full));
                    navigator.hideRouteFragment();
                    // Snapshots the full attraction set before switching screens, so refreshList
                    // publishes attractions and the chip filter has a base to return to.
                    mapPresenter.snapshotAttractions();
                    mapPresenter.screen = MainModel.Screen.Attractions;
                    refreshList();
                } else {
                    onMapCopyFailed();
                }
                break;
            case R.id.main_search:
                if (!isLocationOnMap(mapboxMap.getCameraPosition().target)) {
                    resetCamera();
                }
                if (downloadState.downloading && !downloadState.databaseReady) {
                    showDownloadInProgress();
                    break;
                }
                // The search sheet opens on a cleared Main screen so that results are not mixed
                // with earlier markers.
                if (downloadState.databaseReady && downloadState.hasRegions) {
                    markerManager.clearMarkers();
                    markerManager.removeOtherAnnotations();
                    navigator.hideCategoryToolbar();
                    navigator.hideRouteFragment();
                    navigator.setCategoryScrollVisibility(View.GONE);
                    attractionsListButton.setVisibility(View.GONE);
                    mapPresenter.screen = MainModel.Screen.Main;
                    refreshList();
                    navigator.showSearchFragment(false);
                } else {
                    onMapCopyFailed();
                }
                break;
            case R.id.main_routes:
                // Routing waits only for the graph, not for the database.
                if (downloadState.downloading && !downloadState.graphReady) {
                    showDownloadInProgress();
                    break;
                }
                if (downloadState.graphReady) {
                    navigator.setCategoryScrollVisibility(View.GONE);
                    attractionsListButton.setVisibility(View.GONE);
                    // The route sheet opens even without the purchase; the buy dialog appears on
                    // top, and onGenerateRoute repeats the gate when a route is requested.
                    navigator.showRouteFragment();
                    if (!Preferences.getBoolean2(AppPaths.getAppPackage(), false)) {
                        Analytics.trackEvent("BuyAlert", "{\"" + Locale.getDefault().getLanguage() + "\":\"" + Preferences.getString2("active_app_id", "") + "\"}");
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.you_need_pro_version_to_build_routes))
                                .setPositiveButton(getString(R.string.buy_for, Preferences.getString2("pro_price", "")), (dialogInterface, id) -> purchaseHelper.launchPurchaseFlow())
                                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {})
                                .show();
                    }
                } else {
                    onMapCopyFailed();
                }
                break;
            case R.id.main_menu:
                // The menu stays closed during any download, because region and settings changes
                // there could disturb it.
                if (downloadState.downloading) {
                    showDownloadInProgress();
                    break;
                }
                navigator.hideCategoryToolbar();
                navigator.hideRouteFragment();
                navigator.setCategoryScrollVisibility(View.GONE);
                attractionsListButton.setVisibility(View.GONE);
                MenuFragment menuFragment = navigator.findMenuFragment();
                if (menuFragment == null) {
                    menuFragment = MenuFragment.newInstance();
                }
                if (!menuFragment.isAdded()) {
                    androidx.fragment.app.FragmentTransaction transaction = navigator.activity.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    transaction.add(R.id.main_fl, menuFragment, "menu_tag");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
                break;
            case R.id.main_cancel_downloading:
                Context context = downloadController.context;
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                long downloadId = Preferences.getLong2("download_id");
                // Removes the system download only if an id is stored, then clears all local
                // state.
                if (downloadId != 0L) {
                    downloadManager.remove(downloadId);
                }
                cancelDownload();
                break;
            case R.id.main_category_close:
                closeCategoryPanel();
                break;
            case R.id.main_car:
                // The profile is stored before onGenerateRoute, which reads it to highlight the
                // button and to calculate the route.
                StoredData.setRouteProfile(RouteSelection.TravelMode.Car);
                onGenerateRoute();
                break;
            case R.id.main_walk:
                StoredData.setRouteProfile(RouteSelection.TravelMode.Foot);
                onGenerateRoute();
                break;
            case R.id.main_route_close:
                // Clears the flag set by showRouteResult, so the screen can turn off again once
                // the route is closed.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                markerManager.removeRoute();
                routeToolbar.setVisibility(View.GONE);
                break;
            case R.id.main_my_position:
                moveToMyPosition();
                break;
            case R.id.main_category_search:
                showAttractions();
                break;
            case R.id.main_center_marker_ok:
                hideCenterMarkerToolbar();
                RouteSelection routeSelection = RouteSelection.getInstance();
                // The camera target under the fixed center marker becomes the chosen point;
                // routeEnd decides whether it replaces the start or the end.
                LatLng center = mapboxMap.getCameraPosition().target;
                Route route = new Route(center.getLatitude(), center.getLongitude(), String.format(Locale.getDefault(), "%.5f, %.5f", center.getLatitude(), center.getLongitude()));
                if (routeSelection.routeEnd == RouteSelection.RouteEnd.FROM) {
                    routeSelection.from = route;
                } else {
                    routeSelection.to = route;
                }
                navigator.showRouteFragment();
                break;
            case R.id.main_center_marker_close:
                hideCenterMarkerToolbar();
                break;
            case R.id.main_region_change:
                if (selectedRegion != null) {
                    // A pro build switches region at once: the city is saved, the active id and
                    // name are stored, then resources are copied for the new region's JSON URL.
                    if (AppPaths.isPro) {
                        navigator.hideRegionContainer();
                        StoredData.saveCity(selectedRegion);
                        Preferences.setString("active_app_id", selectedRegion.id);
                        Preferences.setString("active_app_name", selectedRegion.name);
                        selectedRegion = null;
                        mapPresenter.copyResourcesFor(AppPaths.getJsonUrl());
                    } else {
                        // A non-pro build opens an external page instead of switching region.
                        navigator.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://mapsapp.example/RtQw")));
                    }
                }
                break;
            case R.id.main_show_attractions_list:
                showAttractions();
                break;
            default:
                break;
        }

        // Filter by categories
        if (v instanceof Chip) {
            Chip chip = (Chip) v;
            int categoryId = (Integer) v.getTag();
            final WikiCategoryName category = mapPresenter.findAttractionCategory(categoryId);
            if (category != null) {
                new StringBuilder("Chip name: ").append(category.title);
                // A Chip, as a CompoundButton, toggles its checked state before the click listener
                // runs, so isChecked is already the new state.
                if (chip.isChecked()) {
                    chip.setChecked(true);
                    mapPresenter.selectedCategoryIds.add(category.catid);
                } else {
                    chip.setChecked(false);
                    if (mapPresenter.selectedCategoryIds.size() > 0) {
                        mapPresenter.selectedCategoryIds.remove(category.catid);
                    }
                    // When the last category is unchecked, the snapshot restores the full
                    // attraction set before the reload.
                    if (mapPresenter.selectedCategoryIds.size() == 0) {
                        mapPresenter.snapshotAttractions();
                    }
                }
                // Reloads attractions for the current selection after every change to it.
                mapPresenter.loadSelectedAttractions();
            }
        }
    }

    private void showAttractions() {
        // Passes the presenter's full attraction list to the list sheet.
        navigator.showAttractionsList(mapPresenter.attractions);
    }
}
