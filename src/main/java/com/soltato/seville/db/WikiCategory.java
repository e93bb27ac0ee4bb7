/*
 * Holds one wiki_category row; lang and catid keep their defaults until a cursor fills them.
 */
package com.soltato.seville.db;

public final class WikiCategory {

    public int id;
    public int uid;

    public String lang = "";
    public int catid = 0;
}
