package com.soltato.seville;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the launcher and the tests: starts the app from the manifest's
 * MAIN/LAUNCHER activity the way Android does, follows it to the next screen and runs the main
 * looper while the app's background work posts back to it.
 */
public final class AppRunner {

    /**
     * Holds only static helpers.
     */
    private AppRunner() {
    }

    /** Starts the launcher activity and returns the activity it opens, set up and settled. */
    public static Activity startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // Each start is a new process on Android: Picasso's instance of an earlier start (its
        // context, cache and threads) is dropped.
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // This clears Picasso's static instance through its "singleton" field. If that field
            // is renamed, this throws IllegalStateException.
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric starts no content providers; Picasso gets its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher must start another activity during setup; if it does not, next is null and
        // open fails.
        Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return open(next);
    }

    /** Builds and sets up the activity an intent names, then lets it settle. */
    public static Activity open(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper, advancing its clock, until nothing new has arrived for a while:
     * background Rx work, debounces and the map stand-in's callbacks all post back to it.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Settling gives up after 20 s of wall time even if the looper is still busy.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Settling ends after 15 quiet rounds in a row: at least 0.6 s of real time (15 × 40 ms)
        // and 1.5 s of looper time (15 × 100 ms).
        while (quiet < 15 && System.currentTimeMillis() < end) {
            // A delayed task still queued counts as busy, just like a pending message.
            boolean busy = !main.isIdle() || main.getNextScheduledTaskTime().toMillis() > 0;
            main.idleFor(Duration.ofMillis(100));
            // Any busy round starts the quiet count again.
            quiet = busy ? 0 : quiet + 1;
            try {
                // The real-time pause lets background threads post their results to the main
                // looper.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and settling stops at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name an explicit component; with none, getComponent returns null and
            // this throws.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
