/*
 * Holds one virtual_points row: a title, nullable coordinates and a uid.
 */
package com.soltato.seville.db;

public final class VirtualPoint {
    public String title;
    public Double lat;
    public Double lng;
    public int uid;
}
