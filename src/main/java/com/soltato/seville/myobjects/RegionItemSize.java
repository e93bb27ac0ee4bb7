/*
 * Holds two public doubles, a and i, both zero after construction.
 */
package com.soltato.seville.myobjects;

public class RegionItemSize {

    //
    // Context
    //

    public double a;
    public double i;

    //
    // Constructor
    //

    public RegionItemSize() {
        this.a = 0;
        this.i = 0;
    }

}
