/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 */
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

  private final OfflineManager offlineManager;
  private final OfflineRegionDefinition definition;
  private boolean deleted;

  OfflineRegion(OfflineManager offlineManager, OfflineRegionDefinition definition) {
    this.offlineManager = offlineManager;
    this.definition = definition;
  }

  public OfflineRegionDefinition getDefinition() {
    return definition;
  }

  /** Removes the region from the manager; onDelete is posted to the main looper. Once only. */
  public void delete(final OfflineRegionDeleteCallback callback) {
    if (deleted) {
      return;
    }
    deleted = true;
    offlineManager.remove(this);
    // onError is never called here; the SDK reports a failed delete through it.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onDelete();
      }
    });
  }

  public interface OfflineRegionDeleteCallback {

    void onDelete();

    void onError(String error);
  }
}
