/*
 * Checks the search helpers in PlaceUtil: splitting input on spaces, building one full-text OR
 * query from case variants, and turning text with two numbers into a coordinate place.
 */
package com.soltato.seville.helpers;

import com.soltato.seville.db.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaceUtilTest {

    @Test
    public void splitsOnSpaces() {
        // The trailing space yields no empty word, and empty input gives an empty list.
        assertEquals(Arrays.asList("old", "town", "7"), PlaceUtil.splitWords("old town 7 "));
        assertEquals(Collections.emptyList(), PlaceUtil.splitWords(""));
    }

    @Test
    public void buildsOneOrQueryOfCaseVariants() {
        // The variants are the whole phrase in lower case, with its first letter capitalized and
        // in upper case, each quoted with a trailing * for prefix matching; several words add a
        // variant with every word capitalized.
        assertEquals("\"ulitsa*\" OR \"Ulitsa*\" OR \"ULITSA*\"",
                PlaceUtil.buildSearchQueries(PlaceUtil.splitWords("uLitsa"))[0]);
        assertEquals("\"ulitsa lesi 7*\" OR \"Ulitsa lesi 7*\" OR \"ULITSA LESI 7*\" OR \"Ulitsa Lesi 7*\"",
                PlaceUtil.buildSearchQueries(PlaceUtil.splitWords("ulitsa LESI 7"))[0]);
    }

    @Test
    public void addsAPointOnlyForTwoNumbers() {
        List<Point> places = new ArrayList<>();
        // Commas act as decimal separators, so "37,38, -5,98" gives 37.38 and -5.98, named with
        // four decimals as "37.3800, -5.9800"; text without numbers or with a single number adds
        // nothing.
        PlaceUtil.addCoordinate(places, "37,38, -5,98");
        PlaceUtil.addCoordinate(places, "37.39 -5.99");
        PlaceUtil.addCoordinate(places, "torre oro");
        PlaceUtil.addCoordinate(places, "37.39");
        assertEquals(2, places.size());
        assertEquals("37.3800, -5.9800 37.38 -5.98", places.get(0).name + " " + places.get(0).lat + " " + places.get(0).lng);
        assertEquals("37.3900, -5.9900", places.get(1).name);
    }
}
