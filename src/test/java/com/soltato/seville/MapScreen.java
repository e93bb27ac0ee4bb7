/*
 * Static helpers that read the main screen: markers by their title, added fragments by tag, the
 * text of a view, and the first text of each list row. settleUntil waits on work outside the main
 * looper and finishes with AppRunner.settle, so callers can read the screen at once.
 */
package com.soltato.seville;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests read off the main screen: markers, fragments, list rows. */
final class MapScreen {

    private MapScreen() {
    }

    /**
     * Settles until done holds: Picasso's icon loads run outside the main looper, and the host
     * may collect garbage while they do.
     */
    static void settleUntil(BooleanSupplier done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Up to 50 rounds. Each round advances the looper's clock by 100 ms and sleeps 200 ms, so
        // a condition that never holds costs about 10 s of real time.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            System.gc();
            main.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs even when the condition never held; callers check the outcome themselves.
        AppRunner.settle();
    }

    /** The place ids the markers on the map carry as titles (the empty selection marker left out). */
    static Set<String> markerIds(MainActivity main) {
        Set<String> ids = new TreeSet<>();
        for (Annotation annotation : main.mapboxMap.getAnnotations()) {
            if (annotation instanceof Marker && !((Marker) annotation).getTitle().isEmpty()) {
                ids.add(((Marker) annotation).getTitle());
            }
        }
        return ids;
    }

    /**
     * Every marker whose title equals the id, so one place can give more than one marker; the
     * place sheet test checks each for the star icon.
     */
    static List<Marker> markers(MainActivity main, String id) {
        List<Marker> found = new ArrayList<>();
        for (Annotation annotation : main.mapboxMap.getAnnotations()) {
            if (annotation instanceof Marker && id.equals(((Marker) annotation).getTitle())) {
                found.add((Marker) annotation);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    static <T> T fragment(MainActivity main, String tag) {
        androidx.fragment.app.Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() ? (T) fragment : null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first text of each row the list's adapter makes. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        int headers = list.getHeaderViewsCount();
        for (int i = headers; i < list.getAdapter().getCount(); i++) {
            rows.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Depth first: it returns the text of the first TextView found, even an empty one, and null
     * when the subtree holds none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
