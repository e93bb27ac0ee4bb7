/*
 * Builds the Room database in the file named by AppPaths and registers the schema migrations that
 * bring versions 1 and 2 up to version 3. Queries on the main thread are allowed only when the
 * caller passes isLoop as true.
 */
package com.soltato.seville.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.soltato.seville.helpers.AppPaths;

public final class AppDatabaseBuilder {

    /**
     * Adds the mpt column to list_menu and creates the two wiki category tables with the columns
     * that onValidateSchema later expects.
     */
    private static Migration migration1To2 = new Migration(1, 2) {
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE list_menu ADD COLUMN mpt TEXT");
            // create table wiki_category_name
            database.execSQL("CREATE TABLE IF NOT EXISTS `wiki_category_name` (`id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");
            // create table wiki_category
            database.execSQL("CREATE TABLE IF NOT EXISTS `wiki_category` (`id` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    /**
     * Makes no schema change. It exists so that Room has a path from version 2 to 3; with no path,
     * Room cannot open a version 2 file.
     */
    private static Migration migration2To3 = new Migration(2, 3) {
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    /**
     * Does the same work as migration1To2 in one step. Room prefers the widest direct jump it has,
     * so a version 1 file takes this path instead of chaining through version 2.
     */
    private static Migration migration1To3 = new Migration(1, 3) {
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE list_menu ADD COLUMN mpt TEXT");

            // create table wiki_category_name
            database.execSQL("CREATE TABLE IF NOT EXISTS `wiki_category_name` (`id` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");

            // create table wiki_category
            database.execSQL("CREATE TABLE IF NOT EXISTS `wiki_category` (`id` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lang` TEXT NOT NULL, `catid` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };


    public static AppDatabase buildDatabase(Context appContext, boolean isLoop) {
        String sqliteFileName = AppPaths.getSqliteFileName();
        RoomDatabase.Builder<AppDatabase> databaseBuilder = Room.databaseBuilder(appContext, AppDatabase.class, sqliteFileName);
        // Registration order does not matter, because Room selects migrations by their start and
        // end versions.
        databaseBuilder.addMigrations(migration2To3);
        databaseBuilder.addMigrations(migration1To2);
        databaseBuilder.addMigrations(AppDatabaseBuilder.migration1To3);
        // Without this call, Room throws IllegalStateException whenever a query runs on the main
        // thread.
        if (isLoop) {
            databaseBuilder.allowMainThreadQueries();
        }
        return databaseBuilder.build();
    }
}
