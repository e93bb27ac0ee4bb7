/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

  private static Mapbox instance;

  private final Context context;

  private Mapbox(Context context) {
    this.context = context;
  }

  public static synchronized Mapbox getInstance(Context context, String accessToken) {
    if (instance == null) {
      instance = new Mapbox(context.getApplicationContext());
    }
    return instance;
  }

  public static Context getApplicationContext() {
    return instance == null ? null : instance.context;
  }
}
