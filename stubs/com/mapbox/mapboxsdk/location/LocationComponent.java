/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Shows nothing; its last known location is the device's, from Android's LocationManager. */
public final class LocationComponent {

  private Context context;
  private boolean activated;

  public LocationComponent() {
  }

  public void activateLocationComponent(LocationComponentActivationOptions options) {
    context = options.context.getApplicationContext();
    activated = true;
  }

  public boolean isLocationComponentActivated() {
    return activated;
  }

  public void setLocationComponentEnabled(boolean isEnabled) {
  }

  public void setCameraMode(int cameraMode) {
  }

  public void setRenderMode(int renderMode) {
  }

  /** The GPS provider's last fix, else the network provider's; null when neither has one. */
  public Location getLastKnownLocation() {
    if (context == null) {
      return null;
    }
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      return null;
    }
    try {
      Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (location == null) {
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      return location;
    } catch (SecurityException e) {
      return null;
    }
  }
}
