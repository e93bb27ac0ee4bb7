package com.soltato.seville.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each finished or failed download part, announced by its own action, to the screen, which
 * checks and unpacks it as the first-run install does after copying the same part: the graph
 * archive through onPicsDownloaded (MainModel.extractPoiPictures unpacks and validates the graph),
 * the small and big pictures through isCallbackLoaded and isDataAvailable (MainModel.onLoadFinished).
 */
public final class DownloadManagerReceiver extends BroadcastReceiver {

    public interface DownloadCallback {
        void onDbDownloadError();

        void onGraphDownloadResult();

        void onPicsDownloaded();

        void onMapDownloaded();

        void cancelDownload();

        boolean isCallbackLoaded();

        boolean isDataAvailable();
    }

    private final DownloadCallback callback;

    public DownloadManagerReceiver(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("sqlite_downloaded".equals(action)) {
            callback.onDbDownloadError();
        } else if ("graph_downloaded".equals(action)) {
            callback.onPicsDownloaded();
        } else if ("pics_downloaded".equals(action)) {
            callback.isCallbackLoaded();
        } else if ("big_pics_downloaded".equals(action)) {
            callback.isDataAvailable();
        } else if ("map_downloaded".equals(action)) {
            callback.onMapDownloaded();
        } else if ("my_download_error".equals(action)) {
            callback.cancelDownload();
        }
    }
}
