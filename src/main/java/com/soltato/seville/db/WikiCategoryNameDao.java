/*
 * Declares a read of every wiki_category_name row, which WikiCategoryNameDaoImpl implements.
 */
package com.soltato.seville.db;

import java.util.List;

public
interface WikiCategoryNameDao {
    List<WikiCategoryName> getWikiCategoryNames();
}
