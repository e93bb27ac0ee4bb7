/*
 * Implements the app's Room database. It creates, checks and migrates a SQLite schema of six
 * tables and hands out one lazily built DAO for each. createOpenHelper wraps a schema delegate in
 * a RoomOpenHelper. On open, that helper either creates every table, or drops the FTS sync
 * triggers and runs migrations, or validates the tables it finds against the expected column
 * lists. On each open, the delegate stores the live connection and starts invalidation tracking
 * before any callback runs. clearAllTables empties every table in one transaction and then
 * compacts the file.
 */
package com.soltato.seville.db;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppDatabase_Impl extends AppDatabase {
    // Creates the temporary modification log table used by the invalidation tracker, once per tracker
    private static void initInvalidationTracker(AppDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 3 is the schema version this delegate creates and validates; a file at another
        // version goes through Room's migration handling.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public final void onCreate(SupportSQLiteDatabase database) {
                // Each registered callback is told of the creation; a null list is skipped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            // Creates every table plus the Room master row in a new database. Each CREATE here
            // must agree with the expected columns in onValidateSchema, or the validation check
            // fails.
            @Override
            public final void createAllTables(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `list_menu` (`id` INTEGER NOT NULL, `mid` TEXT, `mru` TEXT, `men` TEXT, `mde` TEXT, `mfr` TEXT, `mit` TEXT, `mpt` TEXT, `mes` TEXT, `mja` TEXT, `mko` TEXT, `mzh` TEXT, `primmid` INTEGER, `tid` INTEGER, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `points` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `icon` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `uid` INTEGER, `lang` TEXT, `rp` INTEGER, `cat_id` INTEGER, `desc` TEXT, `descu` TEXT, `fav` INTEGER, `owner` TEXT, `pic_a` TEXT, PRIMARY KEY(`id`))");
                // These are FTS3 virtual tables. SQLite keeps their data in its own content shadow
                // tables, which createInvalidationTracker maps back to these names.
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_points` USING FTS3(`title` TEXT, `lat` REAL, `lng` REAL, `uid` INTEGER NOT NULL)");
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_addr` USING FTS3(`addr` TEXT, `search` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `wiki_category_name` (`id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `wiki_category` (`id` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The master table holds the schema identity string. RoomOpenHelper compares it on
                // each open with the hash given to its constructor, to catch a schema that does
                // not match the code.
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a primary key keeps a single master row, so running this
                // step again overwrites the row rather than adding a second one.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f84fe304236d81655b8a7e87712729fa')");
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase database) {
                // Stores the open connection for RoomDatabase methods that use mDatabase, then
                // starts invalidation tracking on it before any callback's onOpen runs.
                AppDatabase_Impl.this.mDatabase = database;
                initInvalidationTracker(AppDatabase_Impl.this, database);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            // Drops the six app tables, leaving room_master_table in place, then notifies each
            // callback through onDestructiveMigration.
            @Override
            public final void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `list_menu`");
                database.execSQL("DROP TABLE IF EXISTS `points`");
                database.execSQL("DROP TABLE IF EXISTS `virtual_points`");
                database.execSQL("DROP TABLE IF EXISTS `virtual_addr`");
                database.execSQL("DROP TABLE IF EXISTS `wiki_category_name`");
                database.execSQL("DROP TABLE IF EXISTS `wiki_category`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(database);
                    }
                }
            }

            // Runs before migrations. Trigger names are collected and the cursor is closed before
            // any DROP, so the schema never changes while sqlite_master is being read. Only
            // triggers whose names begin with room_fts_content_sync_ are dropped; all other
            // triggers stay.
            @Override
            public final void onPreMigrate(SupportSQLiteDatabase database) {
                List list = new ArrayList();
                Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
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
                    if (str.startsWith("room_fts_content_sync_")) {
                        database.execSQL("DROP TRIGGER IF EXISTS ".concat(String.valueOf(str)));
                    }
                }
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Builds the expected list_menu columns. The Column arguments are name, type,
                // not-null flag, primary key position (0 for none) and default value. For example,
                // id is INTEGER, not null and the first primary key column, while every language
                // column is nullable TEXT.
                HashMap hashMap = new HashMap(14);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("mid", new TableInfo.Column("mid", "TEXT", false, 0, null, 1));
                hashMap.put("mru", new TableInfo.Column("mru", "TEXT", false, 0, null, 1));
                hashMap.put("men", new TableInfo.Column("men", "TEXT", false, 0, null, 1));
                hashMap.put("mde", new TableInfo.Column("mde", "TEXT", false, 0, null, 1));
                hashMap.put("mfr", new TableInfo.Column("mfr", "TEXT", false, 0, null, 1));
                hashMap.put("mit", new TableInfo.Column("mit", "TEXT", false, 0, null, 1));
                hashMap.put("mpt", new TableInfo.Column("mpt", "TEXT", false, 0, null, 1));
                hashMap.put("mes", new TableInfo.Column("mes", "TEXT", false, 0, null, 1));
                hashMap.put("mja", new TableInfo.Column("mja", "TEXT", false, 0, null, 1));
                hashMap.put("mko", new TableInfo.Column("mko", "TEXT", false, 0, null, 1));
                hashMap.put("mzh", new TableInfo.Column("mzh", "TEXT", false, 0, null, 1));
                hashMap.put("primmid", new TableInfo.Column("primmid", "INTEGER", false, 0, null, 1));
                hashMap.put("tid", new TableInfo.Column("tid", "INTEGER", false, 0, null, 1));
                // The two empty sets mean that no foreign keys and no indices are expected on this
                // table.
                TableInfo listMenuExpected = new TableInfo("list_menu", hashMap, new HashSet(0), new HashSet(0));
                TableInfo listMenuFound = TableInfo.read(database, "list_menu");
                // The first table that does not match ends the check. It returns a failed result
                // whose message shows the expected and the found layouts, and Room reports this as
                // an error instead of opening the database.
                if (!listMenuExpected.equals(listMenuFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "list_menu(com.soltato.seville.db.ListMenu).\n Expected:\n" + listMenuExpected + "\n Found:\n" + listMenuFound);
                }
                HashMap hashMap2 = new HashMap(14);
                // For points, only id, title, lat and lng are declared not null, and id is the
                // sole primary key column.
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap2.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
                hashMap2.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                hashMap2.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                hashMap2.put("uid", new TableInfo.Column("uid", "INTEGER", false, 0, null, 1));
                hashMap2.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, 1));
                hashMap2.put("rp", new TableInfo.Column("rp", "INTEGER", false, 0, null, 1));
                hashMap2.put("cat_id", new TableInfo.Column("cat_id", "INTEGER", false, 0, null, 1));
                hashMap2.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
                hashMap2.put("descu", new TableInfo.Column("descu", "TEXT", false, 0, null, 1));
                hashMap2.put("fav", new TableInfo.Column("fav", "INTEGER", false, 0, null, 1));
                hashMap2.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, 1));
                hashMap2.put("pic_a", new TableInfo.Column("pic_a", "TEXT", false, 0, null, 1));
                TableInfo pointsExpected = new TableInfo("points", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo pointsFound = TableInfo.read(database, "points");
                if (!pointsExpected.equals(pointsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "points(com.soltato.seville.db.Poi).\n Expected:\n" + pointsExpected + "\n Found:\n" + pointsFound);
                }
                // FTS tables are compared by their column names and the CREATE statement they were
                // built from, not by per-column types.
                HashSet hashSet = new HashSet(4);
                hashSet.add("title");
                hashSet.add("lat");
                hashSet.add("lng");
                hashSet.add("uid");
                FtsTableInfo virtualPointsExpected = new FtsTableInfo("virtual_points", hashSet, "CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_points` USING FTS3(`title` TEXT, `lat` REAL, `lng` REAL, `uid` INTEGER NOT NULL)");
                FtsTableInfo virtualPointsFound = FtsTableInfo.read(database, "virtual_points");
                if (!virtualPointsExpected.equals(virtualPointsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "virtual_points(com.soltato.seville.db.PoiVirtual).\n Expected:\n" + virtualPointsExpected + "\n Found:\n" + virtualPointsFound);
                }
                HashSet hashSet2 = new HashSet(4);
                hashSet2.add("addr");
                hashSet2.add("search");
                hashSet2.add("lat");
                hashSet2.add("lng");
                FtsTableInfo virtualAddrExpected = new FtsTableInfo("virtual_addr", hashSet2, "CREATE VIRTUAL TABLE IF NOT EXISTS `virtual_addr` USING FTS3(`addr` TEXT, `search` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL)");
                FtsTableInfo virtualAddrFound = FtsTableInfo.read(database, "virtual_addr");
                if (!virtualAddrExpected.equals(virtualAddrFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "virtual_addr(com.soltato.seville.db.Address).\n Expected:\n" + virtualAddrExpected + "\n Found:\n" + virtualAddrFound);
                }
                // These last two checks cover the tables that migration1To2 and migration1To3
                // create. Their column lists must match the SQL in those migrations, or upgraded
                // files fail here.
                HashMap hashMap3 = new HashMap(4);
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("lang", new TableInfo.Column("lang", "TEXT", true, 0, null, 1));
                hashMap3.put("catid", new TableInfo.Column("catid", "INTEGER", true, 0, null, 1));
                hashMap3.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                TableInfo categoryNameExpected = new TableInfo("wiki_category_name", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo categoryNameFound = TableInfo.read(database, "wiki_category_name");
                if (!categoryNameExpected.equals(categoryNameFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "wiki_category_name(com.soltato.seville.db.AttrCat).\n Expected:\n" + categoryNameExpected + "\n Found:\n" + categoryNameFound);
                }
                HashMap hashMap4 = new HashMap(4);
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap4.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, 1));
                hashMap4.put("lang", new TableInfo.Column("lang", "TEXT", true, 0, null, 1));
                hashMap4.put("catid", new TableInfo.Column("catid", "INTEGER", true, 0, null, 1));
                TableInfo categoryExpected = new TableInfo("wiki_category", hashMap4, new HashSet(0), new HashSet(0));
                TableInfo categoryFound = TableInfo.read(database, "wiki_category");
                if (!categoryExpected.equals(categoryFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "wiki_category(com.soltato.seville.db.AttrCatList).\n Expected:\n" + categoryExpected + "\n Found:\n" + categoryFound);
                }
                // Reaching this line means all six tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f84fe304236d81655b8a7e87712729fa", "70848264609a69c6157174125a17cf39");
        Context context = configuration.context;
        // The Room helper is installed as the callback of a plain SQLite open helper that uses the
        // configured file name, and the configured factory builds that helper.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Maps each FTS virtual table to its content shadow table, so writes made there notify
        // observers of the virtual table. The empty map means no views are tracked, and the
        // trailing names are the tables that observers can watch.
        HashMap hashMap = new HashMap(2);
        hashMap.put("virtual_points", "virtual_points_content");
        hashMap.put("virtual_addr", "virtual_addr_content");
        return new InvalidationTracker(this, hashMap, new HashMap(0), "list_menu", "points", "virtual_points", "virtual_addr", "wiki_category_name", "wiki_category");
    }

    @Override
    public final void clearAllTables() {
        // Deletes the rows of every table inside one transaction. If any DELETE throws,
        // endTransaction runs without success and all the deletes roll back.
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `list_menu`");
            database.execSQL("DELETE FROM `points`");
            database.execSQL("DELETE FROM `virtual_points`");
            database.execSQL("DELETE FROM `virtual_addr`");
            database.execSQL("DELETE FROM `wiki_category_name`");
            database.execSQL("DELETE FROM `wiki_category`");
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM run in finally, even after a failed delete. The checkpoint
            // moves WAL pages into the main file. VACUUM is skipped while an outer transaction is
            // still open, because SQLite cannot vacuum inside a transaction.
            super.endTransaction();
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    /**
     * Each DAO getter uses double-checked locking on a volatile field. The unlocked read returns
     * an instance that already exists, and the re-check under the lock ensures only one instance
     * is built per database, even when threads race.
     */
    private volatile ListMenuDao listMenuDao;

    @Override
    public final ListMenuDao getListMenuDao() {
        // The local copy is read from the field inside the lock, so the value returned is the one
        // that was seen or set under the lock.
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

    private volatile PointDao pointDao;

    @Override
    public final PointDao getPointDao() {
        PointDao pointDao;
        if (this.pointDao != null) {
            return this.pointDao;
        }
        synchronized (this) {
            if (this.pointDao == null) {
                this.pointDao = new PointDaoImpl(this);
            }
            pointDao = this.pointDao;
        }
        return pointDao;
    }

    private volatile VirtualPointDao virtualPointDao;

    @Override
    public final VirtualPointDao getVirtualPointDao() {
        VirtualPointDao virtualPointDao;
        if (this.virtualPointDao != null) {
            return this.virtualPointDao;
        }
        synchronized (this) {
            if (this.virtualPointDao == null) {
                this.virtualPointDao = new VirtualPointDaoImpl(this);
            }
            virtualPointDao = this.virtualPointDao;
        }
        return virtualPointDao;
    }

    /**
     * AddressDaoImpl receives this database and sends every query through it, so it shares this
     * instance's connection and invalidation tracking.
     */
    private volatile AddressDao addressDao;

    @Override
    public final AddressDao getAddressDao() {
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
    public final WikiCategoryNameDao getWikiCategoryNameDao() {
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
    public final WikiCategoryDao getWikiCategoryDao() {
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
