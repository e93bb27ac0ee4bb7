/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.location.modes;

/** The app sets NONE so that the camera does not follow the device; the stand-in shows no location. */
public final class CameraMode {

  public static final int NONE = 0;

  private CameraMode() {
  }
}
