/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {

  private final double latitudeNorth;
  private final double longitudeEast;
  private final double latitudeSouth;
  private final double longitudeWest;

  LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
    this.latitudeNorth = northLatitude;
    this.longitudeEast = eastLongitude;
    this.latitudeSouth = southLatitude;
    this.longitudeWest = westLongitude;
  }

  /**
   * Unchecked here; Mapbox throws when north lies below south.
   */
  public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
    return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
  }

  public LatLng getNorthEast() {
    return new LatLng(latitudeNorth, longitudeEast);
  }

  public LatLng getSouthWest() {
    return new LatLng(latitudeSouth, longitudeWest);
  }
}
