/*
 * A plain stand-in for the Mapbox Maps SDK for Android 9 (com.mapbox.mapboxsdk), written for this
 * project from its callers, with only the members the code calls.
 *
 * The regions are kept in memory, in the one OfflineManager. mergeOfflineRegions reads a .mapbox
 * file as Mapbox's offline database does: an SQLite file with a table `regions` whose TEXT column
 * `definition` holds one region's JSON, for example
 * {"style_url":"mapbox://styles/mapbox/streets-v11","bounds":[south,west,north,east],
 * "min_zoom":0,"max_zoom":16,"pixel_ratio":1}. Only "bounds" is read. Callbacks are posted to the
 * main looper, as the SDK delivers them.
 */
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

  private static OfflineManager instance;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<OfflineRegion> regions = new ArrayList<>();

  private OfflineManager() {
  }

  public static synchronized OfflineManager getInstance(Context context) {
    if (instance == null) {
      instance = new OfflineManager();
    }
    return instance;
  }

  public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
    final OfflineRegion[] list = regions.toArray(new OfflineRegion[0]);
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onList(list);
      }
    });
  }

  /** Adds the regions of the file at path; an error when it cannot be read or holds none. */
  public void mergeOfflineRegions(final String path, final MergeOfflineRegionsCallback callback) {
    final List<OfflineRegion> merged = new ArrayList<>();
    String error = null;
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try {
      // The file is read on the calling thread here, unlike the SDK, which merges in the
      // background and only posts the result.
      database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
      cursor = database.rawQuery("SELECT definition FROM regions", null);
      while (cursor.moveToNext()) {
        merged.add(new OfflineRegion(this, readDefinition(cursor.getString(0))));
      }
      if (merged.isEmpty()) {
        error = "No offline region in " + path;
      }
    } catch (SQLiteException | JSONException e) {
      error = "Cannot merge " + path + ": " + e.getMessage();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (database != null) {
        database.close();
      }
    }

    final String message = error;
    if (message == null) {
      regions.addAll(merged);
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (message == null) {
          callback.onMerge(merged.toArray(new OfflineRegion[0]));
        } else {
          callback.onError(message);
        }
      }
    });
  }

  void remove(OfflineRegion region) {
    regions.remove(region);
  }

  private static OfflineRegionDefinition readDefinition(String json) throws JSONException {
    JSONArray bounds = new JSONObject(json).getJSONArray("bounds");
    final LatLngBounds latLngBounds = LatLngBounds.from(
        bounds.getDouble(2), bounds.getDouble(3), bounds.getDouble(0), bounds.getDouble(1));
    return new OfflineRegionDefinition() {
      @Override
      public LatLngBounds getBounds() {
        return latLngBounds;
      }
    };
  }

  public interface ListOfflineRegionsCallback {

    void onList(OfflineRegion[] offlineRegions);

    void onError(String error);
  }

  public interface MergeOfflineRegionsCallback {

    void onMerge(OfflineRegion[] offlineRegions);

    void onError(String error);
  }
}
