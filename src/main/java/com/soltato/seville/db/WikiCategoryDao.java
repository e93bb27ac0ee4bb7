/*
 * Declares the lookup of wiki_category rows whose catid appears in a given set.
 */
package com.soltato.seville.db;

import java.util.List;

public
interface WikiCategoryDao {
    List<WikiCategory> findWikiCategories(Integer[] catIds);
}
