/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker extends Annotation {

  private LatLng position;
  private String title;
  private Icon icon;

  public Marker(BaseMarkerOptions baseMarkerOptions) {
    this.position = baseMarkerOptions.position;
    this.title = baseMarkerOptions.title;
    this.icon = baseMarkerOptions.icon;
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng position) {
    this.position = position;
  }

  public String getTitle() {
    return title;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }
}
