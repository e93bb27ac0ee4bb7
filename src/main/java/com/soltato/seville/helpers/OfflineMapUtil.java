/*
 * Checks and prepares the offline content kept in the app's files directory: the manifest file,
 * database, Mapbox tile archive, navigation graph, and photo and icon folders. The checks compare
 * these files with the MapManifest: an MD5 of the tile archive, .md5 sidecar files in the graph
 * folder, and flags for image sets marked missing. Some checks also set the public flags.
 * getMissingComponents runs the checks to build a display string and a total download size.
 * mergeRegions clears the existing Mapbox offline regions and merges the archive, then onMerge
 * passes the merged bounds to the BoundsCallback.
 */
package com.soltato.seville.helpers;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.soltato.seville.R;
import com.soltato.seville.db.AppDatabase;
import com.soltato.seville.db.AppDatabaseBuilder;
import com.soltato.seville.db.ListMenu;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess") public final class OfflineMapUtil
    implements OfflineManager.ListOfflineRegionsCallback, OfflineManager.MergeOfflineRegionsCallback, OfflineRegion.OfflineRegionDeleteCallback {

  /**
   * Status flags. hasRegions and databaseReady are written by isDatabaseReady and graphReady by
   * isGraphValid; nothing in this class writes mapReady or downloading.
   */
  public boolean hasRegions = false;
  public boolean databaseReady = false;
  public boolean graphReady = false;
  public boolean mapReady = false;
  public boolean downloading = false;

  private MapManifest mapManifest; // contains checksums and sizes for the current version
  public Context context; // application context

  /**
   * Receives the bounds of the single merged region from onMerge.
   */
  private BoundsCallback boundsListener;

  public OfflineMapUtil(Context applicationContext, MapManifest mapManifest, BoundsCallback boundsCallback) {
    this.mapManifest = mapManifest;
    this.context = applicationContext;
    this.boundsListener = boundsCallback;
  }

  public interface BoundsCallback {
    void onBoundsReady(LatLngBounds bounds);
  }

  // Used for generating md5 sums
  private static String computeMd5(File file) {

    // Returns null when the file is missing, MD5 is unavailable or the file can't be opened. A
    // read error is rethrown as a RuntimeException.
    if (!file.exists()) {
      return null;
    }

    MessageDigest digest;

    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      Log.e("OfflineUtil", "Exception while getting digest", e);
      return null;
    }

    InputStream is;
    try {
      is = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      Log.e("OfflineUtil", "Exception while getting FileInputStream", e);
      return null;
    }

    byte[] buffer = new byte[8192];

    try {
      int read;
      // Reads in 8 KB chunks until read returns -1, or 0.
      while ((read = is.read(buffer)) > 0) {
        digest.update(buffer, 0, read);
      }

      byte[] md5sum = digest.digest();
      // Signum 1 makes the 16-byte digest non-negative, but toString(16) drops leading zeros: a
      // digest whose first byte is 0x0a gives 31 hex digits, and the padding below restores 32.
      BigInteger bigInt = new BigInteger(1, md5sum);

      // Fill to 32 chars
      String output = String.format("%32s", bigInt.toString(16));

      // Replace spaces with "0"
      output = output.replace(' ', '0');

      return output;
    } catch (IOException e) {
      throw new RuntimeException("Unable to process file for MD5", e);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        Log.e("OfflineUtil", "Exception on closing MD5 input stream", e);
      }
    }
  }

  /**
   * True when each file not ending in .md5 has a sibling named path + ".md5". The .md5 files are
   * skipped, and an empty array gives true.
   */
  private static boolean allHaveChecksum(File[] files) {

    for (File file : files) {
      if (file.getAbsolutePath().endsWith(".md5")) {
        continue;
      }

      File checksum = new File(file.getAbsolutePath() + ".md5");
      if (!checksum.exists()) {
        return false;
      }
    }

    return true;
  }

  /**
   * True as soon as any path ends in .md5.
   */
  private static boolean hasChecksumFiles(File[] files) {

    for (File file : files) {
      if (file.getAbsolutePath().endsWith(".md5")) {
        return true;
      }
    }

    return false;
  }

  public final boolean isAllReady() {

    // The && chain short-circuits left to right, so the MD5 work in isGraphValid runs only if the
    // manifest, database and archive checks pass. isDatabaseReady also updates hasRegions and
    // databaseReady.
    return hasManifestFile() && isDatabaseReady() && hasMapArchive() && isGraphValid() && hasPictures();
  }

  @SuppressWarnings("UnusedReturnValue") public static boolean deleteOfflineFile(String fileName) {
    // The outcome of delete is not checked; the method returns true in every case.
    AppPaths.getDbFile(fileName).delete();
    return true;
  }

  public final boolean deleteAssetFile(String fileName) {
    File asset = new File(context.getFilesDir(), AppPaths.getMapboxFileName(fileName));
    //noinspection ResultOfMethodCallIgnored
    asset.delete();
    return true;
  }

  private boolean hasPictures() {

    // When the manifest marks the 204 images as missing, the pictures directory is not required.
    if (this.mapManifest.isImg204Missing()) {
      return true;
    }

    // Only checks that the directory exists, not what it holds.
    File picturesDir = new File(context.getFilesDir(), AppPaths.getActiveAppId());
    return picturesDir.exists();
  }

  private boolean hasMapArchive() {
    File tileArchive = new File(context.getFilesDir(), AppPaths.getActiveMapboxName());
    return tileArchive.exists();
  }

  private boolean hasManifestFile() {
    File manifestFile = new File(context.getFilesDir(), AppPaths.getJsonFileName());
    return manifestFile.exists();
  }

  public final boolean deleteGraphFiles(String fileName) {

    File graphDir = new File(context.getFilesDir(), AppPaths.getOfflineMapName(fileName));

    try {
      org.apache.commons.io.FileUtils.deleteDirectory(graphDir);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public final boolean deletePictureFiles(String fileName) {
    File picturesDir = new File(context.getFilesDir(), AppPaths.identity(fileName));

    try {
      org.apache.commons.io.FileUtils.deleteDirectory(picturesDir);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public final boolean isMapReady() {

    String manifestMapboxHash = this.mapManifest.getMapboxHash();
    // Hashes the whole tile archive on every call, so the cost grows with the archive size. A
    // missing file or hash gives false.
    String internalMapboxHash = computeMd5(new File(context.getFilesDir(), AppPaths.getActiveMapboxName()));

    return manifestMapboxHash != null
        && internalMapboxHash != null
        && manifestMapboxHash.equals(internalMapboxHash);
  }

  public final boolean isIconsReady() {

    if (this.mapManifest.isImg204Missing()) {
      return true;
    }

    // Like isPhotosReady, this checks only that the image subfolder exists, unless the manifest
    // marks that set as missing.
    File file = new File(context.getFilesDir(), AppPaths.getActiveAppId() + "/204/");
    return file.exists();
  }

  public final boolean isPhotosReady() {

    if (this.mapManifest.isImg690Missing()) {
      return true;
    }

    File file = new File(context.getFilesDir(), AppPaths.getActiveAppId() + "/690/");

    return file.exists();
  }

  public final void copyAssetToFile(String assetName, File destinationFile) {
    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = this.context.getAssets().open(assetName);

      // The outcome of the delete only feeds strings that are discarded; the copy goes on either
      // way, and FileOutputStream truncates any file still there.
      if (destinationFile.delete()) {
        // Old file removed
        String.format("Old file %s was removed", destinationFile.getName());
      } else {
        // Error removing file
        String.format("Can't remove file %s", destinationFile.getName());
      }

      //create output stream
      out = new FileOutputStream(destinationFile);

      byte[] buffer = new byte[1024];
      int read;

      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }

    } catch (IOException e) {
      Timber.e(e);
      // A partly written copy is removed, so the checks after the copy find the part missing.
      if (out != null) {
        destinationFile.delete();
      }
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Timber.e(e);
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          Timber.e(e);
        }
      }
    }
  }

  /**
   * Determines whether the graph files match their md5 checksums
   */
  public final boolean isGraphValid() {

    // Validate all assets for graph
    File graphDir = new File(context.getFilesDir(), AppPaths.getOfflineMapGhName());

    // The outcomes are: no directory gives false; a null listing or no .md5 files gives true
    // without hashing; a data file without its .md5 gives false; otherwise the text of each .md5
    // must match the MD5 of its data file.
    if (graphDir.isDirectory()) {

      File[] assetFiles = graphDir.listFiles();

      if (assetFiles == null) {
        Log.d("OfflineUtil", "No folder");
        return true;
      }

      if (!hasChecksumFiles(assetFiles)) {
        Log.d("OfflineUtil", "No md5 files");
        return true;
      }

      if (!allHaveChecksum(assetFiles)) {
        Log.d("OfflineUtil", "Not all files have pair");
        return false;
      }

      for (File file : assetFiles) {
        if (!file.getAbsolutePath().endsWith(".md5")) {
          continue;
        }

        try {
          // The data file path is the checksum path with ".md5" removed.
          final File dataFile = new File(file.getAbsolutePath().replace(".md5", ""));

          // The comparison is exact against computeMd5's 32 lowercase hex digits, so a trailing
          // newline or uppercase hex in the .md5 file fails the check.
          if (!org.apache.commons.io.FileUtils.readFileToString(file).equals(computeMd5(dataFile))) {

            Log.d("OfflineUtil", "Invalid md5. Sent md5: " + org.apache.commons.io.FileUtils.readFileToString(file) + ", " +
                "generated md5: " + computeMd5(dataFile) + ". File: " +
                "" + dataFile.getAbsolutePath());

            return false;
          }
        } catch (Exception e) {
          // Any exception counts as invalid, including the RuntimeException from computeMd5 on a
          // read error.
          Log.d("OfflineUtil", "Invalid md5: " + e.getMessage());
          return false;
        }
      }
    } else {
      Log.d("OfflineUtil", "Graph directory is empty !!!");
      return false;
    }

    Log.d("OfflineUtil", "Graph is valid !!!");
    // graphReady is set only here and is never reset to false on a later failure.
    this.graphReady = true;
    return true;
  }

  public final boolean isDatabaseReady() {
    // A new database is opened on each call and closed on every return path.
    final AppDatabase appDatabase = AppDatabaseBuilder.buildDatabase(
        this.context, true);

    List<ListMenu> points;
    try {
      points = appDatabase.getListMenuDao().getAllListMenus();
    } catch (Exception e) {
      appDatabase.close();
      return false;
    }

    // Any ListMenu row counts as ready. An empty table clears hasRegions but leaves databaseReady
    // as it was.
    if (points.size() > 0) {
      this.hasRegions = true;
      this.databaseReady = true;
      appDatabase.close();
      return true;
    }

    this.hasRegions = false;
    appDatabase.close();
    return false;
  }

  /**
   * Each failed check appends its localized label and ", " and adds that part's size from the
   * manifest. If only the map and photos are missing, this gives "(map, photos)" with the mapbox
   * and img690 sizes summed. The checks run again here, including the hashing ones.
   */
  public final Pair<String, Long> getMissingComponents() {
    String missingComponents = "(";
    long totalSize = 0;

    if (!isDatabaseReady()) {
      missingComponents = missingComponents + context.getString(R.string.database) + ", ";
      totalSize = totalSize + mapManifest.getSqlSize();
    }

    if (!isMapReady()) {
      missingComponents = missingComponents + context.getString(R.string.map) + ", ";
      totalSize = totalSize + mapManifest.getMapboxSize();
    }

    if (!isGraphValid()) {
      missingComponents = missingComponents + context.getString(R.string.navigation) + ", ";
      totalSize = totalSize + mapManifest.getMapsV4Size();
    }

    if (!isPhotosReady()) {
      missingComponents = missingComponents + context.getString(R.string.photos) + ", ";
      totalSize = totalSize + mapManifest.getImg690Size();
    }

    if (!isIconsReady()) {
      missingComponents = missingComponents + context.getString(R.string.icons) + ", ";
      totalSize = totalSize + mapManifest.getImg204Size();
    }

    // "(" alone has length 1, and any label adds at least three characters, so > 3 means something
    // is missing. The trailing ", " is cut, the whole string is lowercased and ")" is closed.
    if (missingComponents.length() > 3) {
      missingComponents = missingComponents.substring(0, missingComponents.length() - 2).toLowerCase() + ")";
    } else {
      missingComponents = "";
    }

    return new Pair<>(missingComponents, totalSize);
  }

  public final void mergeRegions() {
    // Listing and deleting use anonymous callbacks; only the merge result reaches this object's
    // onMerge or onError.
    final OfflineManager offlineManager = OfflineManager.getInstance(this.context);
    final String mapPack = new File(context.getFilesDir(), AppPaths.getActiveMapboxName()).getAbsolutePath();
    offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {

      @Override
      public void onList(OfflineRegion[] offlineRegions) {
        // With no regions present, the merge starts at once. Otherwise every existing region is
        // deleted first, and the merge runs once, when the last delete has ended, failed or not.
        if (offlineRegions.length == 0) {
          offlineManager.mergeOfflineRegions(mapPack, OfflineMapUtil.this);
        } else {
          // A one-element array lets the delete callbacks share a counter. With three regions, the
          // merge starts on the third callback.
          final int[] pending = {offlineRegions.length};
          for (final OfflineRegion offlineRegion : offlineRegions) {
            offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
              @Override
              public void onDelete() {
                if (--pending[0] == 0) {
                  offlineManager.mergeOfflineRegions(mapPack, OfflineMapUtil.this);
                }
              }

              @Override
              public void onError(String error) {
                // A failed delete counts as finished, so the merge is still reached.
                onDelete();
              }
            });
          }
        }
      }

      @Override
      public void onError(String error) {
        // Without the list, the map pack is merged all the same.
        offlineManager.mergeOfflineRegions(mapPack, OfflineMapUtil.this);
      }
    });
  }

  /**
   * Used only when this object is passed directly as a list callback: it deletes each listed
   * region and reports to this object's onDelete and onError.
   */
  @Override public void onList(@NonNull OfflineRegion[] offlineRegions) {
    for (OfflineRegion offlineRegion : offlineRegions) {
      offlineRegion.delete(this);
    }
  }

  /**
   * This one method serves onError for all three interfaces, so a failed merge ends here without
   * calling onBoundsReady.
   */
  @Override public void onError(@NonNull String error) {

  }

  @Override public void onDelete() {
  }

  @Override
  public void onMerge(@NonNull OfflineRegion[] offlineRegions) {
    new StringBuilder("onMerge: ").append(offlineRegions.length);

    // Exactly one merged region passes its bounds to the listener. Any other count throws from
    // inside the callback.
    if (offlineRegions.length == 1) {
      boundsListener.onBoundsReady(offlineRegions[0].getDefinition().getBounds());
    } else {
      throw new RuntimeException("Can't merge offline region");
    }
  }
}
