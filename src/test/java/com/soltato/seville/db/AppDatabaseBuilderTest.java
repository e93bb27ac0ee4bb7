/*
 * Checks AppDatabaseBuilder against database files placed where the active region's database is
 * expected. One test copies the bundled asset and reads rows through the DAOs; the other writes
 * hand-built version 1 and 2 schemas, opens them through the builder so the migrations run, then
 * checks that the data survived and that the file's user_version became 3.
 */
package com.soltato.seville.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseBuilderTest {

    /**
     * Version 1 of list_menu; version 2 is made from it by inserting an mpt column before mes, so
     * both versions share one definition.
     */
    private static final String LIST_MENU_V1 = "CREATE TABLE `list_menu` (`id` INTEGER NOT NULL, `mid` TEXT, `mru` TEXT, `men` TEXT, `mde` TEXT, `mfr` TEXT, `mit` TEXT, `mes` TEXT, `mja` TEXT, `mko` TEXT, `mzh` TEXT, `primmid` INTEGER, `tid` INTEGER, PRIMARY KEY(`id`))";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp from AppPaths, so it is the file the builder opens for region 813.
     */
    private File dbFile;

    @Before
    public void setUp() {
        // As StartActivity and MainModel do: the active id names the file in the database folder.
        Preferences.setString("active_app_id", "813");
        // The folder is the directory of a database path, found by cutting the placeholder name
        // "empty.db" off it; the trailing separator stays.
        Preferences.setString("db_folder", context.getDatabasePath("empty.db").getAbsolutePath().replace("empty.db", ""));
        dbFile = AppPaths.getActiveDbFile();
        // Creates the folder so the asset copy and openOrCreateDatabase below have somewhere to
        // write.
        dbFile.getParentFile().mkdirs();
    }

    @Test
    public void opensTheBundledVersion3DatabaseAndReadsItsRows() throws Exception {
        // The asset under map/ carries the same file name the app uses for the active database.
        try (InputStream in = context.getAssets().open("map/" + AppPaths.getSqliteFileName())) {
            FileUtils.copyInputStreamToFile(in, dbFile);
        }
        AppDatabase database = AppDatabaseBuilder.buildDatabase(context, true);
        List<ListMenu> menus = database.getListMenuDao().getListMenusByTid(1);
        List<Point> points = database.getPointDao().getPointsByCategory("100");
        database.close();

        // Exactly one menu has tid 1, and its mid "100" is the category whose points are queried
        // above.
        assertEquals(1, menus.size());
        assertEquals("100", menus.get(0).mid);
        assertTrue(points.size() > 0);
    }

    @Test
    public void migratesVersion1And2DatabasesToTheVersion3Schema() throws Exception {
        for (int version = 1; version <= 2; version++) {
            // Each pass starts without a file, so version 2 is not built on top of the migrated
            // version 1.
            dbFile.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            old.execSQL(version == 1 ? LIST_MENU_V1 : LIST_MENU_V1.replace("`mes`", "`mpt` TEXT, `mes`"));
            old.execSQL("CREATE TABLE `points` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `icon` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `uid` INTEGER, `lang` TEXT, `rp` INTEGER, `cat_id` INTEGER, `desc` TEXT, `descu` TEXT, `fav` INTEGER, `owner` TEXT, `pic_a` TEXT, PRIMARY KEY(`id`))");
            old.execSQL("CREATE VIRTUAL TABLE `virtual_points` USING FTS3(`title` TEXT, `lat` REAL, `lng` REAL, `uid` INTEGER NOT NULL)");
            old.execSQL("CREATE VIRTUAL TABLE `virtual_addr` USING FTS3(`addr` TEXT, `search` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL)");
            if (version == 2) {
                old.execSQL("CREATE TABLE `wiki_category_name` (`id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");
                old.execSQL("CREATE TABLE `wiki_category` (`id` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }
            // One row with only men set shows that data survives the migration and that mpt reads
            // null afterwards.
            old.execSQL("INSERT INTO list_menu (id, mid, men, tid) VALUES (1, '100', 'Attractions', 1)");
            // user_version tells Room which migration path to run; both 1 and 2 must end at 3.
            old.setVersion(version);
            old.close();

            // Room validates the migrated schema on open and throws on a mismatch.
            AppDatabase database = AppDatabaseBuilder.buildDatabase(context, true);
            List<ListMenu> menus = database.getListMenuDao().getListMenusByTid(1);
            database.close();

            assertEquals("Attractions", menus.get(0).men);
            // mpt is null in both passes: version 1 gains the column in migration, and version 2
            // had it but the row left it empty.
            assertNull(menus.get(0).mpt);
            // Reopened read-only with plain SQLite to read user_version after the Room database
            // was closed.
            try (SQLiteDatabase migrated = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = migrated.rawQuery("PRAGMA user_version", null)) {
                cursor.moveToFirst();
                assertEquals(3, cursor.getInt(0));
            }
        }
    }
}
