package com.soltato.seville.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class WikiCategoryNameDaoImpl implements WikiCategoryNameDao {
    private final androidx.room.f __db;

    public WikiCategoryNameDaoImpl(androidx.room.f database) {
        this.__db = database;
    }

    @Override
    public final List<WikiCategoryName> getWikiCategoryNames() {
        // No bind arguments, so the statement is created with zero slots.
        androidx.room.i statement = androidx.room.i.a("SELECT * FROM wiki_category_name", 0);
        this.__db.d();
        Cursor cursor = this.__db.a(statement);
        try {
            // Each column index is looked up once, before the row loop.
            int idIndex = androidx.room.b.b_2.a(cursor, "id");
            int langIndex = androidx.room.b.b_2.a(cursor, "lang");
            int catidIndex = androidx.room.b.b_2.a(cursor, "catid");
            int titleIndex = androidx.room.b.b_2.a(cursor, "title");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                WikiCategoryName wikiCategoryName = new WikiCategoryName();
                wikiCategoryName.id = cursor.getInt(idIndex);
                // getString returns null for a NULL column, which replaces the empty default.
                wikiCategoryName.lang = cursor.getString(langIndex);
                wikiCategoryName.catid = cursor.getInt(catidIndex);
                wikiCategoryName.title = cursor.getString(titleIndex);
                arrayList.add(wikiCategoryName);
            }
            return arrayList;
        } finally {
            // Both resources are freed even if mapping a row throws.
            cursor.close();
            statement.a();
        }
    }
}
