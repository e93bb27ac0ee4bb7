/*
 * Searches the virtual_points table with the MATCH operator and maps each hit to a VirtualPoint.
 * The SQL is built at call time with one placeholder per term. Each term is then bound in order
 * and the query is run; the cursor and statement are released in a finally block.
 */
package com.soltato.seville.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class VirtualPointDaoImpl implements VirtualPointDao {
    private final RoomDatabase database;

    public VirtualPointDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override // com.soltato.seville.db.VirtualPointDao
    public final List<VirtualPoint> searchByTitle(String[] titles) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT ");
        builder.append("*");
        builder.append(" FROM virtual_points WHERE title MATCH ");
        int length = titles.length;
        // Appends one comma-separated ? per term; for example, three terms give MATCH ?,?,?.
        // titles must not be null, because its length is read directly.
        StringUtil.appendPlaceholders(builder, length);
        // The argument count passed to acquire equals the placeholder count.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), length + 0);
        // SQLite numbers arguments from 1, so the first term goes to index 1; a null term is bound
        // as SQL NULL.
        int index = 1;
        for (String title : titles) {
            if (title == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, title);
            }
            index++;
        }
        this.database.assertNotSuspendingTransaction();
        Cursor query = this.database.query(statement);
        try {
            int titleIndex = CursorUtil.getColumnIndexOrThrow(query, "title");
            int latIndex = CursorUtil.getColumnIndexOrThrow(query, "lat");
            int lngIndex = CursorUtil.getColumnIndexOrThrow(query, "lng");
            int uidIndex = CursorUtil.getColumnIndexOrThrow(query, "uid");
            List<VirtualPoint> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                VirtualPoint virtualPoint = new VirtualPoint();
                virtualPoint.title = query.getString(titleIndex);
                // lat and lng stay null for NULL columns, while uid is a primitive int, so a NULL
                // uid reads as 0.
                virtualPoint.lat = query.isNull(latIndex) ? null : Double.valueOf(query.getDouble(latIndex));
                virtualPoint.lng = query.isNull(lngIndex) ? null : Double.valueOf(query.getDouble(lngIndex));
                virtualPoint.uid = query.getInt(uidIndex);
                result.add(virtualPoint);
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }
}
