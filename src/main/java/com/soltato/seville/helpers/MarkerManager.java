package com.soltato.seville.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soltato.seville.R;
import com.soltato.seville.db.Point;
import com.soltato.seville.myobjects.MyMarker;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Helper class for MapBox markers based on amenities from the database
 */
@SuppressWarnings("WeakerAccess")
final public class MarkerManager {

  /**
   * Unused in this file and has duplicate entries.
   */
  @SuppressWarnings("SpellCheckingInspection") private static String[] deviceModels = {
      "HWYAL", "HWHRY-H", "HWPCT", "HWBKL", "HWCOL", "HWJSN-H", "HWPOT-H", "HWEML",
      "dreamlte", "starlte", "HWANE", "HWJSN-H", "HWVOG", "HWPOT-H", "HWHRY-HF", "HWBKL",
      "HWYAL", "HWMAR", "HWSNE"
  };

  public // subject for the queue of Pois
      PublishProcessor<Pair<Integer, List<Point>>> poisSubject = PublishProcessor.create();
  private CompositeDisposable disposables = new CompositeDisposable(); // for rx
  private ArrayList<MyMarker> markers = new ArrayList<>(); // main markers
  private ArrayList<MyMarker> previousMarkers = new ArrayList<>(); // markers for the prev map view
  public MapboxMap map = null; // maps box map
  public Polyline routeLine; // line for the route
  public Marker selectedMarker; // selected marker
  private Context context; // context
  // Picasso holds a target only by a weak reference, so the photo-icon targets are kept here
  // until they are called back.
  private HashSet<Target> iconTargets = new HashSet<>();

  /**
   * Subscribes to the queue of points and shows them on the map
   */
  public MarkerManager(Context context, MapboxMap mMap) {
    map = mMap;
    this.context = context;

    // Points are handled off the main thread, and 500 ms windows mean bursts of viewport updates
    // reach showPois in batches. Results come back on the main thread because they touch the map.
    disposables.add(poisSubject
        .subscribeOn(Schedulers.io())
        .debounce(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showPois, MarkerManager::logUpdateError));
  }

  /**
   * A BitmapDrawable's own bitmap is returned, not a copy. Any other drawable is drawn at its
   * intrinsic size, so a drawable with no intrinsic size (-1) makes createBitmap throw.
   */
  private static Bitmap drawableToBitmap(Drawable drawable) {

    Bitmap bitmap;

    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable dd = (BitmapDrawable) drawable;
      return dd.getBitmap();
    }

    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);

    return bitmap;

  }

  /*
    A helper to parse only int data
   */
  public static Integer parseIntOrNull(String str) {
    Integer result;
    try {
      result = Integer.parseInt(str);
    } catch (Exception ignored) {
      result = null;
    }
    return result;
  }


  /*
   *  Adds a marker with the given icon or with the default icon for its type
   */
  final void addMarker(Bitmap icon, MyMarker marker) {
    Bitmap resIcon = icon;
    if (resIcon == null) {
      switch (marker.tid) {
        case 103:
          resIcon = loadIconBitmap(R.drawable.port);
          break;
        case 19:
          resIcon = loadIconBitmap(R.drawable.airport);
          break;
        case 18:
        case 51:
          resIcon = loadIconBitmap(R.drawable.station);
          break;
        case 105:
          resIcon = loadIconBitmap(R.drawable.bus_station);
          break;
        case 20:
          resIcon = loadIconBitmap(R.drawable.beach);
          break;
        case -25:
          resIcon = loadIconBitmap(R.drawable.best_attraction);
          break;
        case 8:
          resIcon = loadIconBitmap(R.drawable.station);
          break;
        default:
          int position = marker.isFavorite ? R.drawable.star : R.drawable.point;
          if (!marker.isFavorite && marker.rating != null) {
            if (marker.rating >= 100) {
              position = R.drawable.point_yellow;
            }
          }
          resIcon = loadIconBitmap(position);
      }
    }

    IconFactory iconFactory = IconFactory.getInstance(context);
    Icon iconI = iconFactory.fromBitmap(resIcon);
    // The uid goes into the title because removeStaleAnnotations finds markers again by parsing
    // the title back to an int.
    map.addMarker(new MarkerOptions()
        .icon(iconI)
        .setTitle(String.valueOf(marker.uid))
        .position(new LatLng(marker.lat, marker.lng)));
  }

  private static void logUpdateError(Throwable error) {
    Log.e("MarkerUtil", "Error updating markers on the map: " + error);
  }

  /**
   * Updates the map with the current markers
   */
  private void updateMarkers(HashSet<Integer> retainedIds) {

    for (int i = 0; i < markers.size(); i++) {
      if (!retainedIds.contains(markers.get(i).uid)) {

        final MyMarker marker = markers.get(i);

        if (map == null) {
          continue;
        }

        final File root = new File(context.getFilesDir(), AppPaths.getActiveAppId());
        final File icon = new File(root, "/rounded/" + marker.uid + ".jpg");

        // Only type 0, non-favourite markers with a rounded photo on disk get a photo icon;
        // everything else falls through to the default icon.
        if (marker.tid == 0 && !marker.isFavorite && icon.exists()) {
          try {
            // Add a new marker
            Picasso.get()
                .load(icon)
                .into(keepTarget(new Target() {
                  @Override
                  public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    iconTargets.remove(this);
                    // Runs asynchronously: a marker that a later viewport update has dropped
                    // (previousMarkers is the current list between updates) is not added.
                    if (isPreviousMarker(marker.uid)) {
                      addMarker(bitmap, marker);
                    }
                  }

                  @Override
                  public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    iconTargets.remove(this);
                    Timber.e(e);
                    // show default icon if error occurs
                    if (isPreviousMarker(marker.uid)) {
                      addMarker(null, marker);
                    }
                  }

                  @Override
                  public void onPrepareLoad(Drawable placeHolderDrawable) {
                  }
                }));

            // Skips the synchronous default-icon add, because the Target callback adds the marker
            // itself.
            continue;
          } catch (Exception e) {
            Log.e("MarkerUtil", "Can't transform icon: " + e.getLocalizedMessage());
          }
        }

        // Reached for markers without a photo, or when starting the Picasso load threw.
        addMarker(null, marker);
      }
    }
  }

  private Target keepTarget(Target target) {
    iconTargets.add(target);
    return target;
  }

  /**
   * Checks if marker is in the previously queried region
   *
   * @param id id of the marker to check
   * @return true if this id was previously a part of marker set
   */
  private boolean isPreviousMarker(int id) {
    // Linear scan, so retainVisibleIds costs markers × previousMarkers comparisons; lists are
    // capped near 51 entries.
    for (int i = 0; i < previousMarkers.size(); i++) {
      if (id == previousMarkers.get(i).uid) {
        return true;
      }
    }
    return false;
  }

  /**
   * Loads an icon from the drawable folder
   *
   * @param position drawable id
   * @return icon of the marker
   */
  private Bitmap loadIconBitmap(int position) {
    // Always re-rasterises the drawable; no bitmap is cached between calls.
    Drawable drawable = ContextCompat.getDrawable(context, position);
    Bitmap icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(icon);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);

    return icon;
  }

  public static int randomId() {
    return new Random().nextInt();
  }

  /**
   * @return all the ids that exist on previous map and new map
   */
  private HashSet<Integer> retainVisibleIds() {

    HashSet<Integer> retainedIds = new HashSet<>();

    // On the first update there are no previous markers, so the set is empty, nothing is removed
    // and every marker gets added.
    if (previousMarkers.size() > 0) {
      for (int i = 0; i < markers.size(); i++) {
        // marker that exists on the current map view already
        int id = markers.get(i).uid;
        if (isPreviousMarker(id)) {
          retainedIds.add(id);
        }
      }

      removeStaleAnnotations();
    }

    return retainedIds;
  }

  private void removeStaleAnnotations() {
    // remove markers that are no longer showing in the viewport
    for (int i = 0; i < previousMarkers.size(); i++) {
      int id = previousMarkers.get(i).uid;
      int j = 0;
      while (j < markers.size()) {
        if (id == markers.get(j).uid) {
          break;
        }

        j++;
        // annotation id not found. remove it
        if (j == markers.size()) {
          if (map != null) {
            for (Annotation annotation : map.getAnnotations()) {
              if (annotation instanceof Marker) {
                Integer annotationId = parseIntOrNull(((Marker) annotation).getTitle());
                if (annotationId != null && annotationId == id) {
                  map.removeAnnotation(annotation);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Updates location for the selected marker. For example, hides it by moving it
   * outside currently viewable area
   *
   * @param ll new location for the marker
   */
  public final void setSelectedPosition(LatLng ll) {
    if (selectedMarker != null) {
      selectedMarker.setPosition(ll);
    }
  }

  @NonNull private Icon selectedAttractionIcon() {
    Bitmap icon = drawableToBitmap(context.getDrawable(R.drawable.selected_attraction));

    IconFactory iconFactory = IconFactory.getInstance(context);
    return iconFactory.fromBitmap(icon);
  }

  @NonNull private Icon selectedNormalIcon() {
    Bitmap icon = drawableToBitmap(context.getDrawable(R.drawable.selected_normal));

    IconFactory iconFactory = IconFactory.getInstance(context);
    return iconFactory.fromBitmap(icon);
  }

  /**
   * Sets the attraction or the normal icon on the selected marker
   */
  public final void setSelectedHighlight(boolean highlight) {
    if (selectedMarker != null) {
      if (highlight) {
        selectedMarker.setIcon(selectedAttractionIcon());
      } else {
        selectedMarker.setIcon(selectedNormalIcon());
      }
    }
  }

  /**
   * Hides the selected marker and sets it to {0,0}
   */
  public final void resetSelected() {
    if (selectedMarker != null) {
      selectedMarker.setIcon(emptySelectedIcon());
      // Moved to 0,0 so the marker sits away from the viewed area rather than being removed, which
      // keeps the same Marker object for later selection.
      setSelectedPosition(new LatLng(0, 0));
    }
  }

  @NonNull public final Icon emptySelectedIcon() {
    Drawable drawable = context.getDrawable(R.drawable.selected_empty);
    drawable.setAlpha(255);

    Bitmap icon = drawableToBitmap(drawable);

    IconFactory iconFactory = IconFactory.getInstance(context);
    return iconFactory.fromBitmap(icon);
  }

  public final void removeRoute() {
    // remove route lines
    if (map != null) {
      for (Annotation annotation : map.getAnnotations()) {
        if (routeLine != null) {
          if (annotation.getId() == routeLine.getId()) {
            map.removeAnnotation(annotation);
          }
        }
      }
    }
  }

  public final void removeOtherAnnotations() {

    if (map != null) {
      for (Annotation annotation : map.getAnnotations()) {
        // Keeps only the selected marker and the route line. selectedMarker must not be null here,
        // or this throws.
        if (annotation.getId() != selectedMarker.getId() && (routeLine == null || annotation.getId() != routeLine.getId())) {
          new StringBuilder("Removed: ").append(annotation.getId());
          map.removeAnnotation(annotation);
        }
      }
    }
  }

  /**
   * Forgets the placed markers and takes them off the map, so the next showPois adds every
   * marker again
   */
  public final void clearMarkers() {
    markers = new ArrayList<>();
    previousMarkers = new ArrayList<>();
    removeOtherAnnotations();
  }

  /**
   * Shows the points within the viewable area according to the zoom level
   */
  public final void showPois(Pair<Integer, List<Point>> result) {

    final List<Point> points = result.second;
    final int zoom = result.first;

    ArrayList<MyMarker> myMarkers = new ArrayList<>();

    LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

    // The bounds test uses strict inequalities, so points exactly on an edge are left out. It does
    // not handle a viewport that crosses the antimeridian.
    for (int j = 0; j < points.size(); j++) {

      Point point = points.get(j);

      if (latLngBounds.getNorthEast().getLongitude() > point.lng
          && point.lng > latLngBounds.getSouthWest().getLongitude()
          && point.lat > latLngBounds.getSouthWest().getLatitude()
          && point.lat < latLngBounds.getNorthEast().getLatitude()) {

        // no more than 50 markers at any point
        if (myMarkers.size() > 50) {
          break;
        }

        // display logic according to zoom level
        if ((point.tid == 19 && zoom < 9)
            || (point.tid == 18 && zoom < 13)
            || (point.tid == 8 && zoom < 13)
            || (point.tid == 51 && zoom < 13)
            || (point.tid == 103 && zoom < 11)
            || (point.tid == 105 && zoom < 7)
            || (point.tid == 20 && zoom < 11)
            || (point.tid == -25 && zoom < 7)) {

          continue;
        }

        MyMarker marker = new MyMarker(point);
        myMarkers.add(marker);
      }
    }

    new StringBuilder("Total pois in bounds: ").append(myMarkers.size());

    markers = myMarkers;

    // no markers in view: clear all other annotations from the map
    if (markers.size() == 0) {
      removeOtherAnnotations();
    }

    // only the markers that remain in both viewport updates
    HashSet<Integer> retainedIds = retainVisibleIds();
    previousMarkers = markers;
    updateMarkers(retainedIds);
  }
}
