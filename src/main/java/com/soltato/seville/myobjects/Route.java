/*
 * A named latitude/longitude pair held in public mutable fields.
 */
package com.soltato.seville.myobjects;

public class Route {
    public double lat, lng;
    public String name;

    public Route(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }
}
