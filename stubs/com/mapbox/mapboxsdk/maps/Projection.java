/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.maps;

import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {

  private final MapboxMap mapboxMap;
  private final View view;

  Projection(MapboxMap mapboxMap, View view) {
    this.mapboxMap = mapboxMap;
    this.view = view;
  }

  /**
   * The bounds the map view shows around the camera target: Web Mercator with 512-pixel tiles, so
   * the world is 512 * 2^zoom logical pixels (view pixels / density, as the SDK measures) wide. A
   * view that has no size yet counts as 1080 x 1920 pixels.
   */
  public VisibleRegion getVisibleRegion() {
    // Camera bearing and tilt are ignored here, unlike the SDK, whose visible region follows both.
    CameraPosition camera = mapboxMap.getCameraPosition();
    double density = view.getResources().getDisplayMetrics().density;
    boolean sized = view.getWidth() > 0 && view.getHeight() > 0;
    double width = (sized ? view.getWidth() : 1080) / density;
    double height = (sized ? view.getHeight() : 1920) / density;
    double world = 512 * Math.pow(2, camera.zoom);

    double sinLat = Math.sin(Math.toRadians(camera.target.getLatitude()));
    double centerX = (camera.target.getLongitude() + 180) / 360 * world;
    double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
    centerY = Math.max(0, Math.min(world, centerY));

    double west = (centerX - width / 2) / world * 360 - 180;
    double east = (centerX + width / 2) / world * 360 - 180;
    double north = latitudeAt(Math.max(0, centerY - height / 2), world);
    double south = latitudeAt(Math.min(world, centerY + height / 2), world);
    return new VisibleRegion(LatLngBounds.from(north, east, south, west));
  }

  private static double latitudeAt(double y, double world) {
    double n = Math.PI - 2 * Math.PI * y / world;
    return Math.toDegrees(Math.atan(Math.sinh(n)));
  }
}
