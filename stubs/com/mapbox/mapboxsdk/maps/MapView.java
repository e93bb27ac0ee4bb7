/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain view: it draws nothing; its lifecycle methods do nothing. */
public class MapView extends FrameLayout {

  private final MapboxMap mapboxMap = new MapboxMap(this);

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Hands the view's one MapboxMap to the callback, posted to the main looper like the SDK. */
  public void getMapAsync(final OnMapReadyCallback callback) {
    Handler handler = getHandler();
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onMapReady(mapboxMap);
      }
    });
  }

  public void onCreate(Bundle savedInstanceState) {
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onLowMemory() {
  }

  public void onDestroy() {
  }

  public void onSaveInstanceState(Bundle outState) {
  }
}
