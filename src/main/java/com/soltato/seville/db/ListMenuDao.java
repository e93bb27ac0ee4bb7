/*
 * Declares the read queries over list_menu rows: all of them, primary ones, sub ones and those
 * matching a tid.
 */
package com.soltato.seville.db;

import java.util.List;

public
interface ListMenuDao {
    List<ListMenu> getAllListMenus();

    List<ListMenu> getPrimaryListMenus();

    List<ListMenu> getSubListMenus();

    List<ListMenu> getListMenusByTid(int tid);
}
