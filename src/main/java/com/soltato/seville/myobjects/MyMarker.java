/*
 * Extends Point with a Mapbox Marker slot, which starts null, and copies ten listed fields from a
 * given Point in the constructor.
 */
package com.soltato.seville.myobjects;

import com.soltato.seville.db.Point;
import com.mapbox.mapboxsdk.annotations.Marker;

public class MyMarker extends Point {

    //
    // Context
    //

    public Marker marker = null;

    //
    // Constructor
    //

    public MyMarker(Point point) {
        this.icon = point.icon;
        this.lang = point.lang;
        this.id = point.id;
        this.lat = point.lat;
        this.lng = point.lng;
        this.name = point.name;
        this.uid = point.uid;
        this.rating = point.rating;
        this.isFavorite = point.isFavorite;
        this.tid = point.tid;
    }

}
