/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.annotations;

public final class Polyline extends Annotation {

  private final int color;

  Polyline(int color) {
    this.color = color;
  }

  public int getColor() {
    return color;
  }
}
