/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {

  final Context context;

  private LocationComponentActivationOptions(Context context) {
    this.context = context;
  }

  public static Builder builder(Context context, Style fullyLoadedMapStyle) {
    // Style ignored; Mapbox requires it fully loaded.
    return new Builder(context);
  }

  public static final class Builder {

    private final Context context;

    Builder(Context context) {
      this.context = context;
    }

    public LocationComponentActivationOptions build() {
      return new LocationComponentActivationOptions(context);
    }
  }
}
