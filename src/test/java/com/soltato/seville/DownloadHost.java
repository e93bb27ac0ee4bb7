package com.soltato.seville;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;

import com.soltato.server.RegionDataServer;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of Android's DownloadManager, which Robolectric only records: the request
 * under "download_id" is fetched from its URI (the region data server stand-in) into its
 * destination, given a status and announced with ACTION_DOWNLOAD_COMPLETE, as the system does.
 */
final class DownloadHost {

    private DownloadHost() {
    }

    /**
     * Runs the region data server stand-in on 127.0.0.1:80 with the bundled region files during
     * each test, and puts the build back to the free one (AppPaths.isPro) after it.
     */
    static final class Server extends ExternalResource {
        /**
         * Package-visible so tests can compare received() with the requests they expect.
         */
        RegionDataServer server;

        @Override
        protected void before() throws IOException {
            start();
        }

        void start() throws IOException {
            // Serves the bundled assets on port 80, taken from a path relative to the working
            // directory.
            server = RegionDataServer.start(new File("src/main/assets/map"), 80);
        }

        @Override
        protected void after() {
            server.stop();
            // isPro is static and would otherwise carry into the next test.
            AppPaths.isPro = false;
        }
    }

    static DownloadManager manager() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    static DownloadManager.Request current() {
        return shadowOf(manager()).getRequest(Preferences.getLong2("download_id"));
    }

    /** Ends the current download with the status; a successful one is fetched first. */
    static void finish(int status) throws IOException {
        // The id is read before the broadcast, because handling it may store the next part's id
        // under "download_id".
        long id = Preferences.getLong2("download_id");
        ShadowDownloadManager.ShadowRequest request = shadowOf(current());
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                // The file is copied to the request's destination. REPLACE_EXISTING lets a
                // repeated part overwrite an earlier copy.
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The status is set before the broadcast, so the app's query in its receiver sees the
        // final state.
        request.setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receiver and whatever it posts before finish returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the progress polling ticks every 500 ms). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s of wall time, for polling that runs on a 500 ms
        // tick.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Robolectric's DownloadManager made to answer as Android's does where the app relies on it:
     * download ids start at 1 (the app keeps 0 for "no download"), and the cursor's size columns
     * are read with getInt too (Robolectric answers 0 there).
     */
    @Implements(DownloadManager.class)
    public static class AndroidDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            // If the shadow hands out 0, that entry is dropped and the request enqueued again, so
            // the app never gets its "no download" value.
            if (id == 0L) {
                remove(id);
                id = super.enqueue(request);
            }
            return id;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Only the status column keeps the shadow's getInt. Every other column, the
                    // sizes included, is read through getLong.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }
}
