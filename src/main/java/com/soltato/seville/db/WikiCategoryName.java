/*
 * Holds one wiki_category_name row; the defaults stay in place until a cursor fills them.
 */
package com.soltato.seville.db;

public final class WikiCategoryName {

    public int id;

    public String lang = "";
    public int catid = 0;

    public String title = "";
}
