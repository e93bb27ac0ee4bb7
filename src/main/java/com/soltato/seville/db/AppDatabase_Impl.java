package com.soltato.seville.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Room database implementation: creates and validates six tables and hands out one lazily built
 * DAO per table.
 */
public final class AppDatabase_Impl extends AppDatabase {
    // Creates the temporary modification log table used by the invalidation tracker, once per tracker
    private static void initInvalidationTracker(AppDatabase_Impl impl, androidx.i.a.b_2 database) {
        androidx.room.c_2 tracker = impl.d;
        // Locking on the tracker makes a second open on another thread see the initialized flag
        // instead of repeating the setup.
        synchronized (tracker) {
            if (tracker.e) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
                return;
            }
            database.c("PRAGMA temp_store = MEMORY;");
            database.c("PRAGMA recursive_triggers='ON';");
            database.c("CREATE TEMP TABLE room_table_modification_log(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            // The tracker's setup must come after the log table exists; the reset statement is
            // compiled only after that.
            tracker.a(database);
            tracker.f = database.a("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1 ");
            // The flag is set last, so a failure above leaves the tracker uninitialized and the
            // next open retries.
            tracker.e = true;
        }
    }

    @Override
    public final androidx.i.a.c_2 b(androidx.room.a_2 configuration) {
        // The two hashes passed after this callback are compared with the identity hash kept in
        // room_master_table.
        androidx.room.h openHelper = new androidx.room.h(configuration, new androidx.room.h.a_2() {
            @Override
            public final void a() {
                // The loop reads each element and does nothing with it; a null list is skipped.
                if (AppDatabase_Impl.this.f_3 != null) {
                    int size = AppDatabase_Impl.this.f_3.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.f_3.get(i);
                    }
                }
            }

            @Override
            public final void b(androidx.i.a.b_2 database) {
                // These statements must match the expected column maps in the validation below, or
                // every open reports a schema mismatch.
                database.c("CREATE TABLE IF NOT EXISTS `list_menu` (`id` INTEGER NOT NULL, `mid` TEXT, `mru` TEXT, `men` TEXT, `mde` TEXT, `mfr` TEXT, `mit` TEXT, `mpt` TEXT, `mes` TEXT, `mja` TEXT, `mko` TEXT, `mzh` TEXT, `primmid` INTEGER, `tid` INTEGER, PRIMARY KEY(`id`))");
                database.c("CREATE TABLE IF NOT EXISTS `points` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `icon` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `uid` INTEGER, `lang` TEXT, `rp` INTEGER, `cat_id` INTEGER, `desc` TEXT, `descu` TEXT, `fav` INTEGER, `owner` TEXT, `pic_a` TEXT, PRIMARY KEY(`id`))");
                database.c("CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_points` USING FTS3(`title` TEXT, `lat` REAL, `lng` REAL, `uid` INTEGER NOT NULL)");
                database.c("CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_addr` USING FTS3(`addr` TEXT, `search` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL)");
                database.c("CREATE TABLE IF NOT EXISTS `wiki_category_name` (`id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");
                database.c("CREATE TABLE IF NOT EXISTS `wiki_category` (`id` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                database.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash; it must equal the first hash passed to the open
                // helper.
                database.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f84fe304236d81655b8a7e87712729fa')");
            }

            @Override
            public final void c(androidx.i.a.b_2 database) {
                // The database must be stored before the tracker setup and the loop run.
                AppDatabase_Impl.this.a = database;
                initInvalidationTracker(AppDatabase_Impl.this, database);
                if (AppDatabase_Impl.this.f_3 != null) {
                    int size = AppDatabase_Impl.this.f_3.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.f_3.get(i);
                    }
                }
            }

            @Override
            public final void a(androidx.i.a.b_2 database) {
                // Runs only when the tables are rebuilt from scratch; all stored rows are lost.
                database.c("DROP TABLE IF EXISTS `list_menu`");
                database.c("DROP TABLE IF EXISTS `points`");
                database.c("DROP TABLE IF EXISTS `virtual_points`");
                database.c("DROP TABLE IF EXISTS `virtual_addr`");
                database.c("DROP TABLE IF EXISTS `wiki_category_name`");
                database.c("DROP TABLE IF EXISTS `wiki_category`");
                if (AppDatabase_Impl.this.f_3 != null) {
                    int size = AppDatabase_Impl.this.f_3.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.f_3.get(i);
                    }
                }
            }

            @Override
            public final void e(androidx.i.a.b_2 database) {
                // Trigger names are collected first and dropped afterwards, so no DDL runs while
                // the cursor is open.
                List list = new ArrayList();
                Cursor cursor = database.b("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    // Only Room's FTS content sync triggers are dropped; other triggers are kept.
                    if (str.startsWith("room_fts_content_sync_")) {
                        database.c("DROP TRIGGER IF EXISTS ".concat(String.valueOf(str)));
                    }
                }
            }

            @Override
            public final androidx.room.h.b_2 d(androidx.i.a.b_2 database) {
                // Each expected column entry gives its name, type, not-null flag and primary key
                // position; id is position 1, other columns 0.
                HashMap hashMap = new HashMap(14);
                hashMap.put("id", new androidx.room.b.g.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("mid", new androidx.room.b.g.a_2("mid", "TEXT", false, 0, null, 1));
                hashMap.put("mru", new androidx.room.b.g.a_2("mru", "TEXT", false, 0, null, 1));
                hashMap.put("men", new androidx.room.b.g.a_2("men", "TEXT", false, 0, null, 1));
                hashMap.put("mde", new androidx.room.b.g.a_2("mde", "TEXT", false, 0, null, 1));
                hashMap.put("mfr", new androidx.room.b.g.a_2("mfr", "TEXT", false, 0, null, 1));
                hashMap.put("mit", new androidx.room.b.g.a_2("mit", "TEXT", false, 0, null, 1));
                hashMap.put("mpt", new androidx.room.b.g.a_2("mpt", "TEXT", false, 0, null, 1));
                hashMap.put("mes", new androidx.room.b.g.a_2("mes", "TEXT", false, 0, null, 1));
                hashMap.put("mja", new androidx.room.b.g.a_2("mja", "TEXT", false, 0, null, 1));
                hashMap.put("mko", new androidx.room.b.g.a_2("mko", "TEXT", false, 0, null, 1));
                hashMap.put("mzh", new androidx.room.b.g.a_2("mzh", "TEXT", false, 0, null, 1));
                hashMap.put("primmid", new androidx.room.b.g.a_2("primmid", "INTEGER", false, 0, null, 1));
                hashMap.put("tid", new androidx.room.b.g.a_2("tid", "INTEGER", false, 0, null, 1));
                androidx.room.b.g listMenuExpected = new androidx.room.b.g("list_menu", hashMap, new HashSet(0), new HashSet(0));
                androidx.room.b.g listMenuFound = androidx.room.b.g.a(database, "list_menu");
                // The check stops at the first table that differs, so only that table's expected
                // and found schemas are reported.
                if (!listMenuExpected.equals(listMenuFound)) {
                    return new androidx.room.h.b_2(false, "list_menu(com.soltato.seville.db.ListMenu).\n Expected:\n" + listMenuExpected + "\n Found:\n" + listMenuFound);
                }
                HashMap hashMap2 = new HashMap(14);
                hashMap2.put("id", new androidx.room.b.g.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("title", new androidx.room.b.g.a_2("title", "TEXT", true, 0, null, 1));
                hashMap2.put("icon", new androidx.room.b.g.a_2("icon", "TEXT", false, 0, null, 1));
                hashMap2.put("lat", new androidx.room.b.g.a_2("lat", "REAL", true, 0, null, 1));
                hashMap2.put("lng", new androidx.room.b.g.a_2("lng", "REAL", true, 0, null, 1));
                hashMap2.put("uid", new androidx.room.b.g.a_2("uid", "INTEGER", false, 0, null, 1));
                hashMap2.put("lang", new androidx.room.b.g.a_2("lang", "TEXT", false, 0, null, 1));
                hashMap2.put("rp", new androidx.room.b.g.a_2("rp", "INTEGER", false, 0, null, 1));
                hashMap2.put("cat_id", new androidx.room.b.g.a_2("cat_id", "INTEGER", false, 0, null, 1));
                hashMap2.put("desc", new androidx.room.b.g.a_2("desc", "TEXT", false, 0, null, 1));
                hashMap2.put("descu", new androidx.room.b.g.a_2("descu", "TEXT", false, 0, null, 1));
                hashMap2.put("fav", new androidx.room.b.g.a_2("fav", "INTEGER", false, 0, null, 1));
                hashMap2.put("owner", new androidx.room.b.g.a_2("owner", "TEXT", false, 0, null, 1));
                hashMap2.put("pic_a", new androidx.room.b.g.a_2("pic_a", "TEXT", false, 0, null, 1));
                androidx.room.b.g pointsExpected = new androidx.room.b.g("points", hashMap2, new HashSet(0), new HashSet(0));
                androidx.room.b.g pointsFound = androidx.room.b.g.a(database, "points");
                if (!pointsExpected.equals(pointsFound)) {
                    return new androidx.room.h.b_2(false, "points(com.soltato.seville.db.Poi).\n Expected:\n" + pointsExpected + "\n Found:\n" + pointsFound);
                }
                // For FTS tables only the column names and the create statement are compared, not
                // the types.
                HashSet hashSet = new HashSet(4);
                hashSet.add("title");
                hashSet.add("lat");
                hashSet.add("lng");
                hashSet.add("uid");
                androidx.room.b.e virtualPointsExpected = new androidx.room.b.e("virtual_points", hashSet, "CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_points` USING FTS3(`title` TEXT, `lat` REAL, `lng` REAL, `uid` INTEGER NOT NULL)");
                androidx.room.b.e virtualPointsFound = androidx.room.b.e.a(database, "virtual_points");
                if (!virtualPointsExpected.equals(virtualPointsFound)) {
                    return new androidx.room.h.b_2(false, "virtual_points(com.soltato.seville.db.PoiVirtual).\n Expected:\n" + virtualPointsExpected + "\n Found:\n" + virtualPointsFound);
                }
                HashSet hashSet2 = new HashSet(4);
                hashSet2.add("addr");
                hashSet2.add("search");
                hashSet2.add("lat");
                hashSet2.add("lng");
                androidx.room.b.e virtualAddrExpected = new androidx.room.b.e("virtual_addr", hashSet2, "CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_addr` USING FTS3(`addr` TEXT, `search` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL)");
                androidx.room.b.e virtualAddrFound = androidx.room.b.e.a(database, "virtual_addr");
                if (!virtualAddrExpected.equals(virtualAddrFound)) {
                    return new androidx.room.h.b_2(false, "virtual_addr(com.soltato.seville.db.Address).\n Expected:\n" + virtualAddrExpected + "\n Found:\n" + virtualAddrFound);
                }
                HashMap hashMap3 = new HashMap(4);
                hashMap3.put("id", new androidx.room.b.g.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("lang", new androidx.room.b.g.a_2("lang", "TEXT", true, 0, null, 1));
                hashMap3.put("catid", new androidx.room.b.g.a_2("catid", "INTEGER", true, 0, null, 1));
                hashMap3.put("title", new androidx.room.b.g.a_2("title", "TEXT", false, 0, null, 1));
                androidx.room.b.g categoryNameExpected = new androidx.room.b.g("wiki_category_name", hashMap3, new HashSet(0), new HashSet(0));
                androidx.room.b.g categoryNameFound = androidx.room.b.g.a(database, "wiki_category_name");
                if (!categoryNameExpected.equals(categoryNameFound)) {
                    return new androidx.room.h.b_2(false, "wiki_category_name(com.soltato.seville.db.AttrCat).\n Expected:\n" + categoryNameExpected + "\n Found:\n" + categoryNameFound);
                }
                HashMap hashMap4 = new HashMap(4);
                hashMap4.put("id", new androidx.room.b.g.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap4.put("uid", new androidx.room.b.g.a_2("uid", "INTEGER", true, 0, null, 1));
                hashMap4.put("lang", new androidx.room.b.g.a_2("lang", "TEXT", true, 0, null, 1));
                hashMap4.put("catid", new androidx.room.b.g.a_2("catid", "INTEGER", true, 0, null, 1));
                androidx.room.b.g categoryExpected = new androidx.room.b.g("wiki_category", hashMap4, new HashSet(0), new HashSet(0));
                androidx.room.b.g categoryFound = androidx.room.b.g.a(database, "wiki_category");
                if (!categoryExpected.equals(categoryFound)) {
                    return new androidx.room.h.b_2(false, "wiki_category(com.soltato.seville.db.AttrCatList).\n Expected:\n" + categoryExpected + "\n Found:\n" + categoryFound);
                }
                // Reached only when all six tables match.
                return new androidx.room.h.b_2(true, null);
            }
        }, "f84fe304236d81655b8a7e87712729fa", "70848264609a69c6157174125a17cf39");
        Context context = configuration.b;
        androidx.i.a.c_2.b_2.a_2 builder = new androidx.i.a.c_2.b_2.a_2(context);
        builder.b = configuration.c;
        builder.c = openHelper;
        // With the open helper set just above, this branch cannot throw; the context check decides
        // the outcome.
        if (builder.c == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        } else if (builder.a != null) {
            return configuration.a.a(new androidx.i.a.c_2.b_2(builder.a, builder.b, builder.c));
        } else {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
    }

    @Override
    public final androidx.room.c_2 a() {
        HashMap hashMap = new HashMap(2);
        // Each FTS table is mapped to its content table, so writes to the content table also
        // invalidate observers of the FTS table.
        hashMap.put("virtual_points", "virtual_points_content");
        hashMap.put("virtual_addr", "virtual_addr_content");
        // The order of these names sets the table ids used in the modification log.
        return new androidx.room.c_2(this, hashMap, new HashMap(0), "list_menu", "points", "virtual_points", "virtual_addr", "wiki_category_name", "wiki_category");
    }

    /**
     * Volatile allows the unlocked first read; the lock in the getter ensures only one DAO is
     * built.
     */
    private volatile ListMenuDao listMenuDao;

    @Override
    public final ListMenuDao getPlaceDao() {
        ListMenuDao listMenuDao;
        if (this.listMenuDao != null) {
            return this.listMenuDao;
        }
        synchronized (this) {
            if (this.listMenuDao == null) {
                this.listMenuDao = new MenuDaoImpl(this);
            }
            listMenuDao = this.listMenuDao;
        }
        return listMenuDao;
    }

    private volatile PointDao poiDao;

    @Override
    public final PointDao getRouteDao() {
        PointDao pointDao;
        if (this.poiDao != null) {
            return this.poiDao;
        }
        synchronized (this) {
            if (this.poiDao == null) {
                this.poiDao = new PointDaoImpl(this);
            }
            pointDao = this.poiDao;
        }
        return pointDao;
    }

    private volatile VirtualPointDao poiVirtualDao;

    @Override
    public final VirtualPointDao getHistoryDao() {
        VirtualPointDao virtualPointDao;
        if (this.poiVirtualDao != null) {
            return this.poiVirtualDao;
        }
        synchronized (this) {
            if (this.poiVirtualDao == null) {
                this.poiVirtualDao = new VirtualPointDaoImpl(this);
            }
            virtualPointDao = this.poiVirtualDao;
        }
        return virtualPointDao;
    }

    private volatile AddressDao addressDao;

    @Override
    public final AddressDao getSettingsDao() {
        AddressDao addressDao;
        if (this.addressDao != null) {
            return this.addressDao;
        }
        synchronized (this) {
            if (this.addressDao == null) {
                this.addressDao = new AddressDaoImpl(this);
            }
            addressDao = this.addressDao;
        }
        return addressDao;
    }

    private volatile WikiCategoryNameDao wikiCategoryNameDao;

    @Override
    public final WikiCategoryNameDao getFavoriteDao() {
        WikiCategoryNameDao wikiCategoryNameDao;
        if (this.wikiCategoryNameDao != null) {
            return this.wikiCategoryNameDao;
        }
        synchronized (this) {
            if (this.wikiCategoryNameDao == null) {
                this.wikiCategoryNameDao = new WikiCategoryNameDaoImpl(this);
            }
            wikiCategoryNameDao = this.wikiCategoryNameDao;
        }
        return wikiCategoryNameDao;
    }

    private volatile WikiCategoryDao wikiCategoryDao;

    @Override
    public final WikiCategoryDao getSearchDao() {
        WikiCategoryDao wikiCategoryDao;
        if (this.wikiCategoryDao != null) {
            return this.wikiCategoryDao;
        }
        synchronized (this) {
            if (this.wikiCategoryDao == null) {
                this.wikiCategoryDao = new WikiCategoryDaoImpl(this);
            }
            wikiCategoryDao = this.wikiCategoryDao;
        }
        return wikiCategoryDao;
    }
}
