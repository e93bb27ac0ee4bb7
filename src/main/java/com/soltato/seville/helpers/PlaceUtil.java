/*
 * Turns raw data into lists of map Point objects: it copies virtual points and address search
 * results into Points, parses a typed coordinate pair into a new Point, and splits free text into
 * words that buildSearchQueries expands into one OR-joined query over several capitalisations.
 * Points built from coordinates or addresses get a fresh random uid from MarkerManager, while
 * virtual points keep theirs. The Context field is only stored, and every method is static.
 */
package com.soltato.seville.helpers;

import android.content.Context;

import com.soltato.seville.db.Address;
import com.soltato.seville.db.Point;
import com.soltato.seville.db.VirtualPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlaceUtil {
    public Context context;

    public PlaceUtil(Context context) {
        this.context = context;
    }

    /**
     * Splits on space characters only; runs of spaces and leading or trailing spaces yield no
     * empty words, so "  a  bc " gives [a, bc] and blank input gives an empty list.
     */
    public static ArrayList<String> splitWords(String data) {
        ArrayList<String> words = new ArrayList<>();
        String word = "";
        for (char ch : data.toCharArray()) {
            // A space ends a word; a space with an empty current word is dropped.
            if (ch == ' ' && !word.equals("")) {
                words.add(word);
                word = "";
            } else if (ch != ' ')
                word += ch;
        }
        if (!word.equals(""))
            words.add(word);
        return words;
    }

    public static List<Point> toPlaces(List<VirtualPoint> vpoints) {
        List<Point> places = new ArrayList<>();
        for (VirtualPoint vp : vpoints) {
            Point p = new Point();
            p.name = vp.title;
            p.lat = vp.lat;
            p.lng = vp.lng;
            p.uid = vp.uid;
            places.add(p);
        }
        return places;
    }

    public static List<Point> addCoordinate(List<Point> places, String data) {
        // Turns "41.5, 2.3" into "41.5 2.3" so the first space separates latitude from longitude;
        // everything from that space on goes to lng, which parseDouble accepts because it trims
        // surrounding whitespace.
        data = data.replaceAll(", ", " ");
        String lat = "";
        String lng = "";
        boolean devider = false;
        for (char ch : data.toCharArray()) {
            if (ch == ' ')
                devider = true;
            if (!devider)
                lat += ch;
            else
                lng += ch;
            // Decimal commas become dots, so "41,5 2,3" parses as 41.5 and 2.3.
            lat = lat.replaceAll(",", ".");
            lng = lng.replaceAll(",", ".");
        }
        // -1 marks a failed parse; if either part fails, no Point is added and the list comes back
        // unchanged.
        double latd = -1;
        double lngd = -1;
        try {
            latd = Double.parseDouble(lat);
        } catch (NumberFormatException e) {
        }
        try {
            lngd = Double.parseDouble(lng);
        } catch (NumberFormatException e) {
        }
        if (latd != -1 && lngd != -1) {
            Point place = new Point();
            place.lat = latd;
            place.lng = lngd;
            place.uid = MarkerManager.randomId();
            place.name = String.format(Locale.getDefault(), "%.4f, %.4f", latd, lngd);
            // Appends to the caller's own list and returns that same list.
            places.add(place);
        }

        return places;
    }

    /**
     * Needs a non-empty list of non-empty words, as splitWords produces; ["ulitsa", "777"] yields
     * one string "ulitsa 777*" OR "Ulitsa 777*" OR "ULITSA 777*" OR "Ulitsa 777*", each variant
     * quoted with a trailing asterisk and returned as a one-element array, while a single word
     * skips the fourth, every-word-capitalised form.
     */
    public static String[] buildSearchQueries(ArrayList<String> words) {
        String[] queries = new String[words.size() == 1 ? 3 : 4];
        for (int i = 0; i < queries.length; i++) {
            String q = "";
            if (i == 0) { // ulitsa 777
                for (int k = 0; k < words.size(); k++)
                    q += words.get(k).toLowerCase() + " ";
            }
            if (i == 1) { // Ulitsa 777
                q = words.get(0).substring(0, 1).toUpperCase() + words.get(0).substring(1).toLowerCase() + " ";
                for (int k = 1; k < words.size(); k++)
                    q += words.get(k).toLowerCase() + " ";
            }
            if (i == 2) { // ULITSA 777
                for (int k = 0; k < words.size(); k++)
                    q += words.get(k).toUpperCase() + " ";
            }
            if (i == 3) { // Ulitsa Sevchenko 777
                q = words.get(0).substring(0, 1).toUpperCase() + words.get(0).substring(1).toLowerCase() + " ";
                for (int k = 1; k < words.size(); k++)
                    q += words.get(k).substring(0, 1).toUpperCase() + words.get(k).substring(1).toLowerCase() + " ";
            }
            q = q.substring(0, q.length() - 1); // remove trailing space

            q = "\"" + q + "*\"";

            queries[i] = q;
        }
        String[] result = {""};
        result[0] = queries[0];
        for (int i = 1; i < queries.length; i++)
            result[0] += " OR " + queries[i];
        return result;
    }

    public static List<Point> toPlacesFromSearch(List<Address> addresses) {
        List<Point> places = new ArrayList<>();
        for (Address address : addresses) {
            Point p = new Point();
            p.name = address.addr;
            p.lat = address.lat;
            p.lng = address.lng;
            p.uid = MarkerManager.randomId();
            places.add(p);
        }
        return places;
    }
}
