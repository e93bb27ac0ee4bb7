/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 *
 * The map keeps the camera (target and zoom, at 0,0 and zoom 0 until moved) and the annotations;
 * after each change of the camera it calls its camera-idle listeners, posted to the main looper.
 * A style set with setStyle is "loaded" on the next turn of the main looper.
 *
 * Host hooks (not in the SDK, for tests and the launcher): performMapClick(LatLng),
 * performMapLongClick(LatLng) and performMarkerClick(Marker) fire the listeners the app set, as a
 * tap, a long press or a tap on a marker would; each returns whether a listener consumed it.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Projection projection;
  private final LocationComponent locationComponent = new LocationComponent();

  private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
  private boolean cameraIdlePending;

  private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
  private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
  private final List<OnMapLongClickListener> mapLongClickListeners = new ArrayList<>();
  private OnMarkerClickListener markerClickListener;

  private Style style;
  private final List<Style.OnStyleLoaded> awaitingStyleGetters = new ArrayList<>();

  private final List<Annotation> annotations = new ArrayList<>();
  private long nextAnnotationId;

  MapboxMap(MapView mapView) {
    this.projection = new Projection(this, mapView);
  }

  // Camera

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public void setCameraPosition(CameraPosition cameraPosition) {
    moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
  }

  /** Moves at once; the idle listeners and then callback.onFinish() run on the main looper. */
  public void moveCamera(CameraUpdate update, final CancelableCallback callback) {
    CameraPosition next = update.getCameraPosition(this);
    if (next != null && !next.equals(cameraPosition)) {
      cameraPosition = next;
      if (!cameraIdlePending) {
        cameraIdlePending = true;
        handler.post(new Runnable() {
          @Override
          public void run() {
            cameraIdlePending = false;
            for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
              listener.onCameraIdle();
            }
          }
        });
      }
    }
    if (callback != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onFinish();
        }
      });
    }
  }

  public Projection getProjection() {
    return projection;
  }

  // Listeners

  public void addOnCameraIdleListener(OnCameraIdleListener listener) {
    cameraIdleListeners.add(listener);
  }

  public void addOnMapClickListener(OnMapClickListener listener) {
    mapClickListeners.add(listener);
  }

  public void addOnMapLongClickListener(OnMapLongClickListener listener) {
    mapLongClickListeners.add(listener);
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  /** Host hook: a tap on the map at point. */
  public boolean performMapClick(LatLng point) {
    for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
      if (listener.onMapClick(point)) {
        return true;
      }
    }
    return false;
  }

  /** Host hook: a long press on the map at point. */
  public boolean performMapLongClick(LatLng point) {
    for (OnMapLongClickListener listener : new ArrayList<>(mapLongClickListeners)) {
      if (listener.onMapLongClick(point)) {
        return true;
      }
    }
    return false;
  }

  /** Host hook: a tap on marker. */
  public boolean performMarkerClick(Marker marker) {
    return markerClickListener != null && markerClickListener.onMarkerClick(marker);
  }

  // Style

  public void setStyle(final String url, final Style.OnStyleLoaded callback) {
    style = null;
    handler.post(new Runnable() {
      @Override
      public void run() {
        style = new Style(url);
        if (callback != null) {
          callback.onStyleLoaded(style);
        }
        List<Style.OnStyleLoaded> getters = new ArrayList<>(awaitingStyleGetters);
        awaitingStyleGetters.clear();
        for (Style.OnStyleLoaded getter : getters) {
          getter.onStyleLoaded(style);
        }
      }
    });
  }

  /** Calls back at once when a style is loaded, else once it is. */
  public void getStyle(Style.OnStyleLoaded callback) {
    if (style != null) {
      callback.onStyleLoaded(style);
    } else {
      awaitingStyleGetters.add(callback);
    }
  }

  // Annotations

  public Marker addMarker(MarkerOptions markerOptions) {
    Marker marker = new Marker(markerOptions);
    add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions polylineOptions) {
    Polyline polyline = polylineOptions.getPolyline();
    add(polyline);
    return polyline;
  }

  private void add(Annotation annotation) {
    annotation.setId(nextAnnotationId++);
    annotations.add(annotation);
  }

  /** A copy, so callers may remove annotations while they walk it. */
  public List<Annotation> getAnnotations() {
    return new ArrayList<>(annotations);
  }

  public void removeAnnotation(Annotation annotation) {
    annotations.remove(annotation);
  }

  public LocationComponent getLocationComponent() {
    return locationComponent;
  }

  public interface OnCameraIdleListener {

    void onCameraIdle();
  }

  public interface OnMapClickListener {

    boolean onMapClick(LatLng point);
  }

  public interface OnMapLongClickListener {

    boolean onMapLongClick(LatLng point);
  }

  public interface OnMarkerClickListener {

    boolean onMarkerClick(Marker marker);
  }

  public interface CancelableCallback {

    void onCancel();

    void onFinish();
  }
}
