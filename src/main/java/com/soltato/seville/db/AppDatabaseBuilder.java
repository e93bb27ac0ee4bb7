package com.soltato.seville.db;

import android.content.Context;

import com.soltato.seville.helpers.AppPaths;

/**
 * Opens the app database at the file path that AppPaths reports and registers the schema
 * migrations.
 */
public final class AppDatabaseBuilder {

    private static androidx.room.a.a_2 migration1To2 = new androidx.room.a.a_2(1, 2) {
        // Adds the mpt column and the two category tables that version 2 introduced.
        public void migrate(androidx.i.a.b_2 database) {
            database.c("ALTER TABLE list_menu ADD COLUMN mpt TEXT");
            // create table wiki_category_name
            database.c("CREATE TABLE IF NOT EXISTS `wiki_category_name` (`id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");
            // create table wiki_category
            database.c("CREATE TABLE IF NOT EXISTS `wiki_category` (`id` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    private static androidx.room.a.a_2 migration2To3 = new androidx.room.a.a_2(2, 3) {
        // Versions 2 and 3 share a schema, so this step changes nothing.
        public void migrate(androidx.i.a.b_2 database) {
        }
    };

    /**
     * The direct path gives the same result as 1 to 2 followed by 2 to 3.
     */
    private static androidx.room.a.a_2 migration1To3 = new androidx.room.a.a_2(1, 3) {
        public void migrate(androidx.i.a.b_2 database) {
            database.c("ALTER TABLE list_menu ADD COLUMN mpt TEXT");

            // create table wiki_category_name
            database.c("CREATE TABLE IF NOT EXISTS `wiki_category_name` (`id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");

            // create table wiki_category
            database.c("CREATE TABLE IF NOT EXISTS `wiki_category` (`id` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };


    public static AppDatabase buildDatabase(Context appContext, boolean isLoop) {
        String sqliteFileName = AppPaths.getSqliteFileName();
        // A blank name, for example "  ", is rejected as well as a null one.
        if (sqliteFileName == null || sqliteFileName.trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
        }
        androidx.room.f.a_2 databaseBuilder = new androidx.room.f.a_2<>(appContext, AppDatabase.class, sqliteFileName);
        // Registration order does not matter, since each migration is keyed by its start and end
        // versions.
        databaseBuilder.a(migration2To3);
        databaseBuilder.a(migration1To2);
        databaseBuilder.a(AppDatabaseBuilder.migration1To3);
        // Only a true value sets this builder flag; false keeps the default.
        if (isLoop) {
            databaseBuilder.a = true;
        }
        return (AppDatabase) databaseBuilder.a();
    }
}
