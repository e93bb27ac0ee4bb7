/*
 * Holds one row of the full-text address table: address text, search text and coordinates.
 */
package com.soltato.seville.db;

public
final class Address {
    public String addr;
    public String search;
    public double lat;
    public double lng;
}
