/*
 * Persists user lists and settings in Preferences as strings and booleans. Favorites and history
 * are JSON arrays of Point under keys suffixed with the raw active app id, e.g. "favorites_12" for
 * id 12, so each map keeps its own lists. Saved cities share the single key "saved_cities". The
 * save methods read the stored array with Gson, drop entries with the same id, append the new item
 * and write the whole array back.
 */
package com.soltato.seville.helpers;

import com.soltato.seville.db.Point;
import com.soltato.seville.myobjects.RegionItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class StoredData
{
    private static String getFavoritesJson()
    {
        return Preferences.getString2("favorites_" + Preferences.getString2("active_app_id", ""), "");
    }

    public static String getHistoryJson()
    {
        return Preferences.getString2("history_" + Preferences.getString2("active_app_id", ""), "");
    }

    public static RouteSelection.TravelMode getRouteProfile()
    {
        // An unset flag means car routing.
        return Preferences.getBoolean2("is_route_foot", false) ? RouteSelection.TravelMode.Foot : RouteSelection.TravelMode.Car;
    }

    public static void setMapboxCopiedDate(long millis)
    {
        Preferences.setLong("mapbox_copied_or_downloaded_date_" + Preferences.getString2("active_app_id", ""), millis);
    }

    public static void setRouteProfile(RouteSelection.TravelMode profile)
    {
        Preferences.setBoolean("is_route_foot", profile == RouteSelection.TravelMode.Foot);
    }

    public static void setFavoritesJson(String json)
    {
        Preferences.setString("favorites_" + Preferences.getString2("active_app_id", ""), json);
    }

    public static Point[] getFavorites()
    {
        String json = getFavoritesJson();
        Gson gson = new Gson();

        // An unset or empty preference yields an empty array, not null; getHistory and
        // getSavedCities follow the same rule.
        if (!json.isEmpty())
        {
            return gson.fromJson(json, Point[].class);
        }
        else
        {
            return new Point[] {};
        }
    }

    public static Point[] getHistory()
    {
        String json = getHistoryJson();
        Gson gson = new Gson();

        if (!json.isEmpty())
        {
            return gson.fromJson(json, Point[].class);
        }
        else
        {
            return new Point[] {};
        }
    }

    public static RegionItem[] getSavedCities()
    {
        String json = Preferences.getString2("saved_cities", "");
        Gson gson = new Gson();

        if (!json.isEmpty())
        {
            return gson.fromJson(json, RegionItem[].class);
        }
        else
        {
            return new RegionItem[] {};
        }
    }

    public static void saveCity(RegionItem city)
    {
        String citiesJson = Preferences.getString2("saved_cities", "");
        Gson gson = new Gson();
        List<RegionItem> cities;

        if (!citiesJson.isEmpty())
        {
            RegionItem[] citiesArray = gson.fromJson(citiesJson, RegionItem[].class);
            cities = new ArrayList<>(Arrays.asList(citiesArray));
        }
        else
        {
            cities = new ArrayList<>();
        }

        // Removing through the iterator avoids ConcurrentModificationException; an entry with the
        // same id is dropped, so the city is stored once and now sits at the end of the list.
        for (Iterator<RegionItem> i = cities.iterator(); i.hasNext();)
        {
            RegionItem c = i.next();
            if (c.id.equals(city.id))
            {
                i.remove();
            }
        }

        cities.add(city);
        Preferences.setString("saved_cities", gson.toJson(cities));
    }

    public static void saveFavorite(Point favorite)
    {
        new StringBuilder("Before list: ").append(favorite.uid);
        String favoritesJson = getFavoritesJson();
        Gson gson = new Gson();
        List<Point> favorites;

        if (!favoritesJson.isEmpty())
        {
            Point[] array = gson.fromJson(favoritesJson, Point[].class);
            favorites = new ArrayList<>(Arrays.asList(array));
        }
        else
        {
            favorites = new ArrayList<>();
        }

        new StringBuilder("Before list: ").append(favorites.size());

        for (Iterator<Point> i = favorites.iterator(); i.hasNext();)
        {
            Point p = i.next();
            // Matched by uid, so saving a known favorite replaces it and moves it to the end;
            // every stored entry needs a non-null uid for this equals call.
            if (p.uid.equals(favorite.uid))
            {
                i.remove();
            }
        }

        favorites.add(favorite);
        new StringBuilder("Total favorites: ").append(favorites.size());

        setFavoritesJson(gson.toJson(favorites));
    }
}
