/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

/** The map draws no labels here, so matching their language does nothing visible. */
public final class LocalizationPlugin {

  public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
  }

  public void matchMapLanguageWithDeviceDefault() {
  }
}
