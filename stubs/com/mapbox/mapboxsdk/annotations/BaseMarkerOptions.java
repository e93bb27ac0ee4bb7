/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public abstract class BaseMarkerOptions<U extends Marker, T extends BaseMarkerOptions<U, T>> {

  protected LatLng position;
  protected String title;
  protected Icon icon;

  public T position(LatLng position) {
    this.position = position;
    return getThis();
  }

  public T title(String title) {
    this.title = title;
    return getThis();
  }

  public T setTitle(String title) {
    return title(title);
  }

  public T icon(Icon icon) {
    this.icon = icon;
    return getThis();
  }

  public abstract T getThis();
}
