/*
 * Runs one full-text MATCH query against the virtual_addr table and turns each result row into an
 * Address. The search text comes from the first element of the given array and is bound as the
 * only parameter. Both the cursor and the pooled statement are released in finally, whether the
 * read succeeds or throws.
 */
package com.soltato.seville.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class AddressDaoImpl implements AddressDao {
    private final RoomDatabase __db;

    public AddressDaoImpl(RoomDatabase database) {
        this.__db = database;
    }

    @Override
    public final List<Address> searchAddresses(String[] queries) {
        StringBuilder sb = StringUtil.newStringBuilder();
        sb.append("SELECT ");
        sb.append("*");
        sb.append(" FROM virtual_addr WHERE search MATCH ");
        // Exactly one placeholder is appended, so the SQL ends in "MATCH ?" and takes a single
        // argument.
        StringUtil.appendPlaceholders(sb, 1);
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sb.toString(), 1);
        // Only queries[0] is bound, to parameter 1, and later elements are ignored. An empty array
        // throws ArrayIndexOutOfBoundsException, and a null first element binds NULL.
        for (int i = 0; i <= 0; i++) {
            String query = queries[0];
            if (query == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, query);
            }
        }
        // Fails fast when the calling thread is inside a suspending transaction, before any
        // blocking query runs.
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = this.__db.query(statement);
        try {
            // Columns are found by name, so their order in the table does not matter; a missing
            // column throws IllegalArgumentException.
            int addrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addr");
            int searchIndex = CursorUtil.getColumnIndexOrThrow(cursor, "search");
            int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            // Sizing the list to the row count means it never has to grow; a query with no matches
            // returns an empty list, not null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Address address = new Address();
                address.addr = cursor.getString(addrIndex);
                address.search = cursor.getString(searchIndex);
                address.lat = cursor.getDouble(latIndex);
                address.lng = cursor.getDouble(lngIndex);
                arrayList.add(address);
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
