/*
 * Mutable holder for a region's name, id, country, four doubles, a size and a removal flag. The
 * constructor empties the strings, zeroes the doubles and clears the flag.
 */
package com.soltato.seville.myobjects;

public class RegionItem {

    //
    // Context
    //

    public String name;
    public String id;
    public String country;
    public double c1;
    public double c2;
    public double c3;
    public double c4;
    /**
     * The constructor does not assign this, so it stays null until a caller sets it.
     */
    public RegionItemSize s_mb;
    public boolean isRemoved;

    //
    // Constructor
    //

    public RegionItem() {
        this.name = "";
        this.id = "";
        this.country = "";
        this.c1 = 0;
        this.c2 = 0;
        this.c3 = 0;
        this.c4 = 0;
        this.isRemoved = false;
    }

}
