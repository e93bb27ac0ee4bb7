/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.location.modes;

/** The app sets NORMAL for the device's location; the stand-in draws none. */
public final class RenderMode {

  public static final int NORMAL = 0;

  private RenderMode() {
  }
}
