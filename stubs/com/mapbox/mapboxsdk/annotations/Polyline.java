/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Annotation {

  private final List<LatLng> points;
  private final int color;

  Polyline(List<LatLng> points, int color) {
    this.points = new ArrayList<>(points);
    this.color = color;
  }

  public int getColor() {
    return color;
  }

  public List<LatLng> getPoints() {
    return new ArrayList<>(points);
  }
}
