/*
 * Runs offline-map work off the main thread with RxJava. loadRegion downloads a region's manifest,
 * saves it, and reports the outcome to the LoadCallback on the main thread, while cleanup deletes
 * the files of saved regions flagged as removed and drops the result. Both chains work on the io
 * scheduler and deliver on the Android main thread, and their subscriptions are kept together in
 * one CompositeDisposable. readAsset reads an asset text file on the calling thread.
 */
package com.soltato.seville.presenters;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.soltato.seville.helpers.MapManifest;
import com.soltato.seville.helpers.OfflineMapUtil;
import com.soltato.seville.helpers.StoredData;
import com.soltato.seville.myobjects.RegionItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads tasks in background threads.
 */

public final class MapDataLoader {
    private Context context;
    private LoadCallback callback;
    /**
     * Holds the subscription of each chain started by cleanup or loadRegion.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public MapDataLoader(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public interface LoadCallback {
        void onResult(boolean error, double sizeMb);
    }

    private void notifyResult(double sizeMb, Boolean result) {
        // Turns the save flag into the callback's error flag: saveJson returning true reports
        // error false.
        callback.onResult(!result, sizeMb);
    }

    /**
     * Empty consumer: cleanup needs only the deletions, so its result is dropped.
     */
    private static void consumeResult(Boolean result) {
    }

    /**
     * The flag argument is ignored and the method always returns true. For each saved region
     * marked removed, it deletes its graph, offline, asset and picture files.
     */
    private Boolean cleanRemovedRegions(Boolean flag) {
        MapManifest mapManifest = new MapManifest(context);
        OfflineMapUtil mapUtil = new OfflineMapUtil(context, mapManifest, null);

        for (RegionItem region : StoredData.getSavedCities()) {
            if (region.isRemoved) {
                new StringBuilder("Removed: ").append(region.name);
                String id = region.id;

                mapUtil.deleteGraphFiles(id);
                OfflineMapUtil.deleteOfflineFile(id);
                mapUtil.deleteAssetFile(id);
                mapUtil.deletePictureFiles(id);
            }
        }

        return true;
    }

    public String readAsset(String path) {
        BufferedReader reader = null;
        try {
            StringBuilder buffer = new StringBuilder();
            InputStream json = context.getAssets().open(path);
            reader = new BufferedReader(new InputStreamReader(json));

            // do reading, usually loop until end of file reading
            String mLine;
            boolean firstLine = true;
            // readLine strips line endings, so lines are joined with '\n' only between them: a
            // file "a\r\nb\n" becomes "a\nb", with no trailing newline.
            while ((mLine = reader.readLine()) != null) {
                if (firstLine) {
                    firstLine = false;
                } else {
                    buffer.append('\n');
                }
                buffer.append(mLine);
            }
            return buffer.toString();
        } catch (IOException e) {
            // Read failures, including a missing asset, reach the caller as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                // Closing the reader also closes the asset stream; a close failure is ignored
                // because the text is already returned or an error is already thrown.
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void cleanup() {
        // subscribeOn moves the file deletion to an io thread so the caller is not blocked;
        // observeOn affects only the empty consumer.
        Observable<Boolean> chain = Observable
                .just(true)
                .subscribeOn(Schedulers.io())
                .map((Function<Boolean, Boolean>) flag -> cleanRemovedRegions(flag))
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(chain.subscribe((Consumer<Boolean>) MapDataLoader::consumeResult));
    }

    /**
     * Downloads the manifest string for the region and saves it. sizeMb is passed through
     * unchanged to the callback.
     */
    public void loadRegion(String manifestUrl, double sizeMb) {

        MapManifest mapManifest = new MapManifest(context);
        // Both map steps run on the io thread: the downloaded string goes straight to saveJson,
        // and only its Boolean result moves to the main thread.
        Observable<Boolean> chain = Observable
                .just(manifestUrl)
                .subscribeOn(Schedulers.io())
                .map((Function<String, String>) mapManifest::downloadString)
                .map((Function<String, Boolean>) mapManifest::saveJson)
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(chain.subscribe((Consumer<Boolean>) flag -> notifyResult(sizeMb, flag)));
    }
}
