/*
 * Abstract Room database through which callers reach stored data, one DAO getter per kind of
 * record; a concrete subclass supplies the implementation of each getter.
 */
package com.soltato.seville.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ListMenuDao getListMenuDao();

    public abstract PointDao getPointDao();

    public abstract VirtualPointDao getVirtualPointDao();

    public abstract AddressDao getAddressDao();

    public abstract WikiCategoryNameDao getWikiCategoryNameDao();

    public abstract WikiCategoryDao getWikiCategoryDao();
}
