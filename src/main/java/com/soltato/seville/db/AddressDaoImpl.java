package com.soltato.seville.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class AddressDaoImpl implements AddressDao {
    private final androidx.room.f __db;

    public AddressDaoImpl(androidx.room.f database) {
        this.__db = database;
    }

    /**
     * Only queries[0] is bound; further elements are ignored, and an empty array throws.
     */
    @Override
    public final List<Address> searchAddresses(String[] queries) {
        StringBuilder sb = androidx.room.b.f.a();
        sb.append("SELECT ");
        sb.append("*");
        sb.append(" FROM virtual_addr WHERE search MATCH ");
        androidx.room.b.f.a(sb, 1);
        androidx.room.i statement = androidx.room.i.a(sb.toString(), 1);
        for (int i = 0; i <= 0; i++) {
            String query = queries[0];
            // A null query is bound as SQL NULL, which MATCH never matches, so the result is
            // empty.
            if (query == null) {
                statement.e[1] = 1;
            } else {
                statement.a(1, query);
            }
        }
        // Checks the database state before querying.
        this.__db.d();
        Cursor cursor = this.__db.a(statement);
        try {
            int addrIndex = androidx.room.b.b_2.a(cursor, "addr");
            int searchIndex = androidx.room.b.b_2.a(cursor, "search");
            int latIndex = androidx.room.b.b_2.a(cursor, "lat");
            int lngIndex = androidx.room.b.b_2.a(cursor, "lng");
            // Capacity comes from the row count, so the list is filled without regrowing.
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
            // The cursor is closed before the statement is released, on success or on exception.
            cursor.close();
            statement.a();
        }
    }
}
