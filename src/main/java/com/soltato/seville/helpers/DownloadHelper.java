/*
 * Downloads the active map's data as a chain in a fixed order: database (type 1), graph (2), small
 * images (3), large images (4), map (0). A step counts as done when OfflineMapUtil reports its
 * data ready or, for the image steps, when MapManifest marks those images missing. A done step
 * broadcasts its "_downloaded" action and recurses into the next step, using URLs and names from
 * AppPaths. The first step that still needs data is enqueued with DownloadManager, which ends this
 * call, and its id and type are stored in Preferences.
 */
package com.soltato.seville.helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soltato.seville.R;

public final class DownloadHelper
{
    public Context context;
    private OfflineMapUtil offlineMapUtil;
    private MapManifest mapManifest;

    public DownloadHelper(Context context, OfflineMapUtil mapUtil, MapManifest mapManifest)
    {
        this.context = context;
        this.offlineMapUtil = mapUtil;
        this.mapManifest = mapManifest;
    }

    public final String getDownloadTitle(int type)
    {
        if (type == 0)
        {
            return this.context.getString(R.string.downloading_map);
        }

        if (type == 1)
        {
            return this.context.getString(R.string.downloading_sqlite);
        }

        if (type == 2)
        {
            return this.context.getString(R.string.downloading_navigation);
        }

        if (type == 3 || type == 4)
        {
            return this.context.getString(R.string.downloading_images);
        }

        // Types outside 0 to 4 get an empty title.
        return "";
    }

    // Parts that are already present are skipped and the next step of the chain is started instead.
    public final boolean startDownload(String url, String fileName, int type)
    {
        // Example: type 1 with database, graph and icons ready but photos not broadcasts
        // sqlite_downloaded, graph_downloaded and pics_downloaded, then enqueues the Img600 URL as
        // the big-pics zip with type 4. The url and fileName arguments are used only when this
        // call itself enqueues, and recursive results are ignored.
        if (type == 1 && this.offlineMapUtil.isDatabaseReady())
        {
            this.context.sendBroadcast(new Intent().setAction("sqlite_downloaded"));
            this.startDownload(AppPaths.getV4Url(), AppPaths.getGraphZipName(), 2);
            return true;
        }
        else if (type == 2 && this.offlineMapUtil.isGraphValid())
        {
            this.context.sendBroadcast(new Intent().setAction("graph_downloaded"));
            this.startDownload(AppPaths.getImg204Url(), AppPaths.getPicsZipName(), 3);
            return true;

        }
        else if (type == 3 && (this.offlineMapUtil.isIconsReady() || this.mapManifest.isImg204Missing()))
        {
            this.context.sendBroadcast(new Intent().setAction("pics_downloaded"));
            this.startDownload(AppPaths.getImg600Url(), AppPaths.getBigPicsZipName(), 4);
            return true;
        }
        else if (type == 4 && (this.offlineMapUtil.isPhotosReady() || this.mapManifest.isImg690Missing()))
        {
            this.context.sendBroadcast(new Intent().setAction("big_pics_downloaded"));
            this.startDownload(AppPaths.getMapboxUrl(), AppPaths.getActiveMapboxName(), 0);
            return true;
        }
        else if (type == 0 && this.offlineMapUtil.isMapReady())
        {
            // Type 0 ends the chain: a ready map starts nothing further.
            this.context.sendBroadcast(new Intent().setAction("map_downloaded"));
            return true;
        }
        else
        {
            Uri uri;

            try
            {
                // The method returns false only when parsing fails, e.g. for a null url; every
                // other path returns true.
                uri = Uri.parse(url);
            }
            catch (Exception e)
            {
                return false;
            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file is written to the root of the app-specific external files directory under
            // fileName.
            request.setDestinationInExternalFilesDir(this.context, null, fileName);
            request.setTitle(this.getDownloadTitle(type));
            long id = ((DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            // Only the latest enqueued download is remembered, because each later enqueue
            // overwrites both values.
            Preferences.setLong("download_id", id);
            Preferences.setInt("download_type", type);

            return true;
        }
    }
}
