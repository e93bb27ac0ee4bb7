package com.soltato.seville.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class WikiCategoryDaoImpl implements WikiCategoryDao {
    private final androidx.room.f __db;

    public WikiCategoryDaoImpl(androidx.room.f database) {
        this.__db = database;
    }

    @Override
    public final List<WikiCategory> findWikiCategories(Integer[] catIds) {
        StringBuilder sb = androidx.room.b.f.a();
        sb.append("SELECT ");
        sb.append("*");
        sb.append(" FROM wiki_category WHERE catid IN(");
        int length = catIds.length;
        // One placeholder per id, for example three ids give IN(?,?,?); an empty array gives IN(),
        // which SQLite accepts and which returns no rows.
        androidx.room.b.f.a(sb, length);
        sb.append(")");
        androidx.room.i statement = androidx.room.i.a(sb.toString(), length + 0);
        // Bind positions are 1-based and follow the array order.
        int i = 1;
        for (Integer catId : catIds) {
            // A null id is bound as NULL, which IN never matches.
            if (catId == null) {
                statement.e[i] = 1;
            } else {
                statement.a(i, catId.intValue());
            }
            i++;
        }
        this.__db.d();
        Cursor cursor = this.__db.a(statement);
        try {
            int idIndex = androidx.room.b.b_2.a(cursor, "id");
            int uidIndex = androidx.room.b.b_2.a(cursor, "uid");
            int langIndex = androidx.room.b.b_2.a(cursor, "lang");
            int catidIndex = androidx.room.b.b_2.a(cursor, "catid");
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
            // Both resources are freed even when a row fails to map.
            cursor.close();
            statement.a();
        }
    }
}
