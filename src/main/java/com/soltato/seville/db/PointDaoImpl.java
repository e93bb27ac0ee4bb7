/*
 * Reads rows of the points table through a Room database into Point objects. Both queries share
 * the same flow: acquire a pooled statement with one argument, bind the filter, run the query,
 * resolve column indexes once, copy each row into a new Point, and in a finally block close the
 * cursor and release the statement. Several column names differ from field names: title fills
 * name, rp fills rating and cat_id fills mapId.
 */
package com.soltato.seville.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public final class PointDaoImpl implements PointDao {
    private final RoomDatabase database;

    public PointDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override //PointDao
    public final List<Point> getPointsByUid(int uid) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM points WHERE uid=?", 1);
        // The int uid is bound as a long at index 1; a row with NULL uid never matches, since
        // uid=? is not true for NULL.
        statement.bindLong(1, uid);
        // Throws IllegalStateException if this thread carries a suspending transaction's context
        // without being inside that transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor query = this.database.query(statement);
        try {
            // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException; the
            // finally block still closes the cursor and releases the statement.
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(query, "title");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(query, "icon");
            int latIndex = CursorUtil.getColumnIndexOrThrow(query, "lat");
            int lngIndex = CursorUtil.getColumnIndexOrThrow(query, "lng");
            int uidIndex = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int langIndex = CursorUtil.getColumnIndexOrThrow(query, "lang");
            int rpIndex = CursorUtil.getColumnIndexOrThrow(query, "rp");
            int catIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cat_id");
            int descIndex = CursorUtil.getColumnIndexOrThrow(query, "desc");
            int descuIndex = CursorUtil.getColumnIndexOrThrow(query, "descu");
            int favIndex = CursorUtil.getColumnIndexOrThrow(query, "fav");
            int ownerIndex = CursorUtil.getColumnIndexOrThrow(query, "owner");
            int picAIndex = CursorUtil.getColumnIndexOrThrow(query, "pic_a");
            List<Point> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                Point point = new Point();
                point.id = query.getInt(idIndex);
                point.name = query.getString(titleIndex);
                point.icon = query.getString(iconIndex);
                // lat and lng are primitive doubles, so a NULL coordinate reads as 0.0.
                point.lat = query.getDouble(latIndex);
                point.lng = query.getDouble(lngIndex);
                // Nullable integer columns check isNull first because getInt turns NULL into 0.
                // For example, a NULL rp gives a null rating, while a stored 0 gives 0.
                point.uid = query.isNull(uidIndex) ? null : Integer.valueOf(query.getInt(uidIndex));
                point.lang = query.getString(langIndex);
                point.rating = query.isNull(rpIndex) ? null : Integer.valueOf(query.getInt(rpIndex));
                point.mapId = query.isNull(catIdIndex) ? null : Integer.valueOf(query.getInt(catIdIndex));
                // getString returns null for NULL, which replaces the empty-string default set by
                // the Point constructor.
                point.desc = query.getString(descIndex);
                point.descu = query.getString(descuIndex);
                if (query.isNull(favIndex)) {
                    point.fav = null;
                } else {
                    point.fav = Integer.valueOf(query.getInt(favIndex));
                }
                point.owner = query.getString(ownerIndex);
                point.pic_a = query.getString(picAIndex);
                result.add(point);
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override // com.soltato.seville.db.PointDao
    public final List<Point> getPointsByCategory(String categoryId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM points WHERE cat_id=?", 1);
        // A null id binds SQL NULL, and cat_id=NULL is never true, so the list comes back empty.
        if (categoryId == null) {
            statement.bindNull(1);
        } else {
            // The id is bound as text, even though cat_id is read back below as an integer.
            statement.bindString(1, categoryId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor query = this.database.query(statement);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(query, "title");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(query, "icon");
            int latIndex = CursorUtil.getColumnIndexOrThrow(query, "lat");
            int lngIndex = CursorUtil.getColumnIndexOrThrow(query, "lng");
            int uidIndex = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int langIndex = CursorUtil.getColumnIndexOrThrow(query, "lang");
            int rpIndex = CursorUtil.getColumnIndexOrThrow(query, "rp");
            int catIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cat_id");
            int descIndex = CursorUtil.getColumnIndexOrThrow(query, "desc");
            int descuIndex = CursorUtil.getColumnIndexOrThrow(query, "descu");
            int favIndex = CursorUtil.getColumnIndexOrThrow(query, "fav");
            int ownerIndex = CursorUtil.getColumnIndexOrThrow(query, "owner");
            int picAIndex = CursorUtil.getColumnIndexOrThrow(query, "pic_a");
            // Sized to the matching row count; no matches give an empty list, not null.
            List<Point> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                Point point = new Point();
                point.id = query.getInt(idIndex);
                point.name = query.getString(titleIndex);
                point.icon = query.getString(iconIndex);
                point.lat = query.getDouble(latIndex);
                point.lng = query.getDouble(lngIndex);
                point.uid = query.isNull(uidIndex) ? null : Integer.valueOf(query.getInt(uidIndex));
                point.lang = query.getString(langIndex);
                point.rating = query.isNull(rpIndex) ? null : Integer.valueOf(query.getInt(rpIndex));
                point.mapId = query.isNull(catIdIndex) ? null : Integer.valueOf(query.getInt(catIdIndex));
                point.desc = query.getString(descIndex);
                point.descu = query.getString(descuIndex);
                if (query.isNull(favIndex)) {
                    point.fav = null;
                } else {
                    point.fav = Integer.valueOf(query.getInt(favIndex));
                }
                point.owner = query.getString(ownerIndex);
                point.pic_a = query.getString(picAIndex);
                result.add(point);
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }
}
