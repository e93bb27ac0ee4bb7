/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {

  private static IconFactory instance;

  private IconFactory() {
  }

  public static synchronized IconFactory getInstance(Context context) {
    if (instance == null) {
      instance = new IconFactory();
    }
    return instance;
  }

  public Icon fromBitmap(Bitmap bitmap) {
    return new Icon(bitmap);
  }
}
