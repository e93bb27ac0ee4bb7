/*
 * Reads every wiki_category_name row, with no filter or order, into WikiCategoryName objects, and
 * releases the cursor and the statement in finally.
 */
package com.soltato.seville.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public final class WikiCategoryNameDaoImpl implements WikiCategoryNameDao {
    private final RoomDatabase __db;

    public WikiCategoryNameDaoImpl(RoomDatabase database) {
        this.__db = database;
    }

    @Override
    public final List<WikiCategoryName> getWikiCategoryNames() {
        // Acquired with zero arguments because the query has no placeholders; release returns it
        // to Room's pool.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM wiki_category_name", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = this.__db.query(statement);
        try {
            // Columns are looked up by name, and a missing one throws IllegalArgumentException
            // before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int langIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lang");
            int catidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catid");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            // An empty table gives an empty list, not null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                WikiCategoryName wikiCategoryName = new WikiCategoryName();
                wikiCategoryName.id = cursor.getInt(idIndex);
                wikiCategoryName.lang = cursor.getString(langIndex);
                wikiCategoryName.catid = cursor.getInt(catidIndex);
                // title is nullable in the table, so a NULL title replaces the empty default with
                // null.
                wikiCategoryName.title = cursor.getString(titleIndex);
                arrayList.add(wikiCategoryName);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
