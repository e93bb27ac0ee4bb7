/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.annotations;

public abstract class Annotation {

  private long id = -1;

  protected Annotation() {
  }

  public long getId() {
    return id;
  }

  /** Set by MapboxMap when the annotation is added. */
  public void setId(long id) {
    this.id = id;
  }
}
