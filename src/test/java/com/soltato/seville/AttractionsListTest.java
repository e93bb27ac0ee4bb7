/*
 * Checks the attractions list fragment's row order on its own, hosted in a bare AppCompatActivity
 * instead of the app's screens.
 */
package com.soltato.seville;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltato.seville.db.Point;
import com.soltato.seville.fragments.AttractionsListFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AttractionsListTest {

    /**
     * Only name and rating are set; every other field keeps its default.
     */
    private static Point place(String name, Integer rating) {
        Point point = new Point();
        point.name = name;
        point.rating = rating;
        return point;
    }

    @Test
    public void highestRatingFirstAndMissingRatingsLast() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Picasso takes its context from this provider, which Robolectric does not start by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class, host.getPackageName() + ".com.squareup.picasso");
        ArrayList<Point> places = new ArrayList<>(Arrays.asList(place("a", null), place("b", 5), place("c", 100),
                place("d", null), place("e", 50)));
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AttractionsListFragment.newInstance(places)).commitNow();

        // Ratings 100, 50 and 5 come first in descending order (c, e, b). The two null-rated
        // places follow in their input order, a before d.
        assertEquals(Arrays.asList("c", "e", "b", "a", "d"), MapScreen.rows((ListView) host.findViewById(R.id.attractions_list_lv)));
    }
}
