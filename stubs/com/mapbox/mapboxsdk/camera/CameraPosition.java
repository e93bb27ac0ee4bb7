/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Keeps only a target and a zoom, without the SDK's bearing and tilt, so equals and hashCode
 * compare just those two.
 */
public final class CameraPosition {

  public final LatLng target;
  public final double zoom;

  CameraPosition(LatLng target, double zoom) {
    this.target = target;
    this.zoom = zoom;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CameraPosition)) {
      return false;
    }
    CameraPosition other = (CameraPosition) o;
    return (target == null ? other.target == null : target.equals(other.target))
        && Double.compare(zoom, other.zoom) == 0;
  }

  @Override
  public int hashCode() {
    return 31 * (target == null ? 0 : target.hashCode()) + Double.valueOf(zoom).hashCode();
  }

  public static final class Builder {

    private LatLng target = null;
    private double zoom = -1;

    public Builder() {
    }

    public Builder(CameraPosition previous) {
      if (previous != null) {
        this.target = previous.target;
        this.zoom = previous.zoom;
      }
    }

    public Builder target(LatLng location) {
      this.target = location;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom);
    }
  }
}
