package com.soltato.seville.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each finished or failed download part, announced by its own action, to the screen, which
 * checks and unpacks it as the first-run install does after copying the same part: the graph
 * archive through onGraphArchiveDownloaded, the small and big pictures through onPicsArchiveReady
 * and onBigPicsArchiveReady.
 */
public final class DownloadManagerReceiver extends BroadcastReceiver {

    public interface DownloadCallback {
        void onDatabaseDownloaded();

        void onGraphDownloadResult();

        void onGraphArchiveDownloaded();

        void onMapDownloaded();

        void cancelDownload();

        /**
         * DownloadManagerReceiver ignores the results of both methods.
         */
        boolean onPicsArchiveReady();

        boolean onBigPicsArchiveReady();
    }

    private final DownloadCallback callback;

    public DownloadManagerReceiver(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("sqlite_downloaded".equals(action)) {
            callback.onDatabaseDownloaded();
        } else if ("graph_downloaded".equals(action)) {
            // Only the archive callback runs here; the receiver never calls onGraphDownloadResult.
            callback.onGraphArchiveDownloaded();
        } else if ("pics_downloaded".equals(action)) {
            callback.onPicsArchiveReady();
        } else if ("big_pics_downloaded".equals(action)) {
            callback.onBigPicsArchiveReady();
        } else if ("map_downloaded".equals(action)) {
            callback.onMapDownloaded();
        } else if ("my_download_error".equals(action)) {
            // A failed part cancels the download, whichever part it was.
            callback.cancelDownload();
        }
    }
}
