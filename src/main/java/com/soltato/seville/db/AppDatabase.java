package com.soltato.seville.db;

import androidx.room.RoomDatabase;

/**
 * Room generates the implementation; each abstract getter returns that database's DAO for the
 * named type.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract com.soltato.seville.db.ListMenuDao getPlaceDao();

    public abstract com.soltato.seville.db.PointDao getRouteDao();

    public abstract VirtualPointDao getHistoryDao();

    public abstract AddressDao getSettingsDao();

    public abstract WikiCategoryNameDao getFavoriteDao();

    public abstract com.soltato.seville.db.WikiCategoryDao getSearchDao();
}
