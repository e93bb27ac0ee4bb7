/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

  private CameraUpdateFactory() {
  }

  /**
   * The update the app moves and animates the camera with: a position without a target keeps the
   * current target, and one without a zoom (the Builder's -1) keeps the current zoom.
   */
  public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
    return new CameraUpdate() {
      @Override
      public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
        CameraPosition previous = mapboxMap.getCameraPosition();
        return new CameraPosition(
            cameraPosition.target != null ? cameraPosition.target : previous.target,
            cameraPosition.zoom >= 0 ? cameraPosition.zoom : previous.zoom);
      }
    };
  }
}
