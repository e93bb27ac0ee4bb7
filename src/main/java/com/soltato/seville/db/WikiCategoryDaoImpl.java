/*
 * Finds the wiki_category rows whose catid is any of the given ids and turns each row into a
 * WikiCategory. The SQL gets one placeholder per id. The pooled statement and the cursor are both
 * released in finally.
 */
package com.soltato.seville.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class WikiCategoryDaoImpl implements WikiCategoryDao {
    private final RoomDatabase __db;

    public WikiCategoryDaoImpl(RoomDatabase database) {
        this.__db = database;
    }

    @Override
    public final List<WikiCategory> findWikiCategories(Integer[] catIds) {
        StringBuilder sb = StringUtil.newStringBuilder();
        sb.append("SELECT ");
        sb.append("*");
        sb.append(" FROM wiki_category WHERE catid IN(");
        int length = catIds.length;
        // The placeholder count equals the array length; for example, [3, null, 7] makes the SQL
        // end in IN(?,?,?).
        StringUtil.appendPlaceholders(sb, length);
        sb.append(")");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sb.toString(), length + 0);
        int i = 1;
        // Parameters are numbered from 1 and follow array order: 3 binds to parameter 1, NULL to
        // parameter 2 and 7 to parameter 3. NULL in an IN list never matches, so null ids add no
        // rows, and a duplicate id only repeats a value.
        for (Integer catId : catIds) {
            if (catId == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, catId.intValue());
            }
            i++;
        }
        // Fails fast when the calling thread is inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = this.__db.query(statement);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int langIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lang");
            int catidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catid");
            // Sizing the list to the row count means it never has to grow. Rows come back in
            // whatever order SQLite yields them, not in array order, since the query has no ORDER
            // BY.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                WikiCategory wikiCategory = new WikiCategory();
                wikiCategory.id = cursor.getInt(idIndex);
                wikiCategory.uid = cursor.getInt(uidIndex);
                wikiCategory.lang = cursor.getString(langIndex);
                wikiCategory.catid = cursor.getInt(catidIndex);
                arrayList.add(wikiCategory);
            }
            return arrayList;
        } finally {
            cursor.close();
            // Returns the statement to Room's shared pool, so it must not be used after this
            // point.
            statement.release();
        }
    }
}
