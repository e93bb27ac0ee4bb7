/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolylineOptions {

  private int color;

  public PolylineOptions() {
  }

  /**
   * Point dropped here; Mapbox keeps it.
   */
  public PolylineOptions add(LatLng point) {
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }

  public PolylineOptions width(float width) {
    return this;
  }

  /** The line the options describe; MapboxMap.addPolyline adds it. */
  public Polyline getPolyline() {
    return new Polyline(color);
  }
}
