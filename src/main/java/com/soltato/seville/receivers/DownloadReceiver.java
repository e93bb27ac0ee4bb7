package com.soltato.seville.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.DownloadHelper;
import com.soltato.seville.helpers.MapManifest;
import com.soltato.seville.helpers.OfflineMapUtil;
import com.soltato.seville.helpers.Preferences;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Receives DownloadManager's completion of the part stored under "download_id", announces it
 * with the action of its "download_type" (or "my_download_error") and starts the next part of
 * the chain 1 -> 2 -> 3 -> 4 -> 0. When no further part is enqueued, "download_id" is reset to 0.
 * DownloadManager writes into the external files folder: the archives are unpacked from there, the
 * database and the map pack are moved to where they are read (database folder, files folder).
 */
public final class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the part recorded under download_id is handled. Stale or foreign completions, and
        // broadcasts while none is pending (0), are dropped.
        long downloadId = Preferences.getLong2("download_id");
        // The default of -1 means an intent without the extra never matches.
        if (downloadId == 0L || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        boolean successful = false;
        // A missing row, for example a removed download, counts as a failure.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                successful = status == DownloadManager.STATUS_SUCCESSFUL;
            }
            cursor.close();
        }
        if (!successful) {
            // On failure no next part starts, and download_id keeps its value.
            send(context, "my_download_error");
            return;
        }

        MapManifest mapManifest = new MapManifest(context);
        DownloadHelper downloadHelper = new DownloadHelper(context, new OfflineMapUtil(context, mapManifest, null), mapManifest);
        // download_type is the part just finished. Each case announces it, then enqueues the next
        // part with the next type number.
        switch (Preferences.getInt2("download_type")) {
            case 1:
                // The database is moved before its broadcast, so the screen finds it in the
                // database folder.
                moveFromExternal(context, AppPaths.getSqliteFileName(), context.getDatabasePath(AppPaths.getSqliteFileName()));
                send(context, "sqlite_downloaded");
                downloadHelper.startDownload(AppPaths.getV4Url(), AppPaths.getGraphZipName(), 2);
                break;
            case 2:
                send(context, "graph_downloaded");
                downloadHelper.startDownload(AppPaths.getImg204Url(), AppPaths.getPicsZipName(), 3);
                break;
            case 3:
                send(context, "pics_downloaded");
                downloadHelper.startDownload(AppPaths.getImg600Url(), AppPaths.getBigPicsZipName(), 4);
                break;
            case 4:
                send(context, "big_pics_downloaded");
                // The map pack is the last part, enqueued as type 0.
                downloadHelper.startDownload(AppPaths.getMapboxUrl(), AppPaths.getActiveMapboxName(), 0);
                break;
            case 0:
                // The map pack is moved into the files folder before map_downloaded is sent.
                moveFromExternal(context, AppPaths.getActiveMapboxName(), new File(context.getFilesDir(), AppPaths.getActiveMapboxName()));
                send(context, "map_downloaded");
                break;
            default:
                break;
        }
        // The chain has ended when no next part was enqueued under a new id.
        if (Preferences.getLong2("download_id") == downloadId) {
            // With the id at 0, the guard above ignores any later completion.
            Preferences.setLong("download_id", 0L);
        }
    }

    private static void moveFromExternal(Context context, String name, File target) {
        File source = new File(context.getExternalFilesDir(null), name);
        try {
            // If the copy fails, the source stays where it was and the error is only logged. The
            // caller still sends its broadcast.
            FileUtils.copyFile(source, target);
            source.delete();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private static void send(Context context, String action) {
        // setPackage keeps the broadcast inside this app.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
