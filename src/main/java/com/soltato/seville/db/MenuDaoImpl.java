/*
 * Reads rows of the list_menu table through a Room database and turns each row into a ListMenu
 * object. All four query methods follow the same steps: acquire a pooled statement, bind any
 * argument, run the query, look up every column index once, copy each row into a new ListMenu, and
 * in a finally block close the cursor and release the statement. They differ only in their SQL: a
 * tid fixed at '4', a tid given by the caller, at most the first row, or the whole table. Each
 * call runs synchronously, and the database handle is the only state the methods share.
 */
package com.soltato.seville.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ListMenuDao; every method returns a new mutable list, which is empty, not null, when
 * no row matches.
 */
public final class MenuDaoImpl implements ListMenuDao {
    /**
     * The database every query runs against; it is set once by the constructor and never
     * reassigned.
     */
    private final RoomDatabase database;

    public MenuDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override //ListMenuDao
    public final List<ListMenu> getAllListMenus() {
        // The tid value is written into the SQL as '4' and there are no placeholders, so the
        // argument count passed to acquire is 0.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM list_menu WHERE tid='4'", 0);
        // Room check made before querying: it throws IllegalStateException when this thread
        // carries the context of a suspending transaction that it is not inside.
        this.database.assertNotSuspendingTransaction();
        // Runs synchronously and returns a cursor positioned before the first row; Room's query
        // also rejects the main thread unless main-thread queries were allowed. The cursor must be
        // closed, which the finally block does.
        Cursor query = this.database.query(statement);
        try {
            // Each index is resolved once, by name, before the loop, so every row is read by
            // position. getColumnIndexOrThrow throws IllegalArgumentException if the result lacks
            // a column, and the finally block still runs.
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int midIndex = CursorUtil.getColumnIndexOrThrow(query, "mid");
            int mruIndex = CursorUtil.getColumnIndexOrThrow(query, "mru");
            int menIndex = CursorUtil.getColumnIndexOrThrow(query, "men");
            int mdeIndex = CursorUtil.getColumnIndexOrThrow(query, "mde");
            int mfrIndex = CursorUtil.getColumnIndexOrThrow(query, "mfr");
            int mitIndex = CursorUtil.getColumnIndexOrThrow(query, "mit");
            int mptIndex = CursorUtil.getColumnIndexOrThrow(query, "mpt");
            int mesIndex = CursorUtil.getColumnIndexOrThrow(query, "mes");
            int mjaIndex = CursorUtil.getColumnIndexOrThrow(query, "mja");
            int mkoIndex = CursorUtil.getColumnIndexOrThrow(query, "mko");
            int mzhIndex = CursorUtil.getColumnIndexOrThrow(query, "mzh");
            int primmidIndex = CursorUtil.getColumnIndexOrThrow(query, "primmid");
            int tidIndex = CursorUtil.getColumnIndexOrThrow(query, "tid");
            // Sized to the row count so the list does not grow while rows are added; zero rows
            // yield an empty list.
            List<ListMenu> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                ListMenu listMenu = new ListMenu();
                // id is read with getInt, so a NULL id would become 0; the text columns use
                // getString, which gives null for NULL.
                listMenu.id = query.getInt(idIndex);
                listMenu.mid = query.getString(midIndex);
                listMenu.mru = query.getString(mruIndex);
                listMenu.men = query.getString(menIndex);
                listMenu.mde = query.getString(mdeIndex);
                listMenu.mfr = query.getString(mfrIndex);
                listMenu.mit = query.getString(mitIndex);
                listMenu.mpt = query.getString(mptIndex);
                listMenu.mes = query.getString(mesIndex);
                listMenu.mja = query.getString(mjaIndex);
                listMenu.mko = query.getString(mkoIndex);
                listMenu.mzh = query.getString(mzhIndex);
                // primmid and tid are nullable Integers. getInt returns 0 for NULL, so isNull is
                // checked first to keep a missing value apart from a stored 0.
                if (query.isNull(primmidIndex)) {
                    listMenu.primmid = null;
                } else {
                    listMenu.primmid = Integer.valueOf(query.getInt(primmidIndex));
                }
                listMenu.tid = query.isNull(tidIndex) ? null : Integer.valueOf(query.getInt(tidIndex));
                result.add(listMenu);
            }
            return result;
        } finally {
            // Closes the cursor, then returns the statement to Room's pool, on success and on
            // exception alike; the statement must not be touched after release.
            query.close();
            statement.release();
        }
    }

    @Override // com.soltato.seville.db.ListMenuDao
    public final List<ListMenu> getListMenusByTid(int tid) {
        // One placeholder, so the argument count is 1; tid goes to index 1 because SQLite numbers
        // its arguments from 1.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM list_menu WHERE tid=?", 1);
        // The int is widened to long for binding; for example, tid 7 binds 7L and the query
        // returns rows whose tid equals 7.
        statement.bindLong(1, tid);
        this.database.assertNotSuspendingTransaction();
        Cursor query = this.database.query(statement);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int midIndex = CursorUtil.getColumnIndexOrThrow(query, "mid");
            int mruIndex = CursorUtil.getColumnIndexOrThrow(query, "mru");
            int menIndex = CursorUtil.getColumnIndexOrThrow(query, "men");
            int mdeIndex = CursorUtil.getColumnIndexOrThrow(query, "mde");
            int mfrIndex = CursorUtil.getColumnIndexOrThrow(query, "mfr");
            int mitIndex = CursorUtil.getColumnIndexOrThrow(query, "mit");
            int mptIndex = CursorUtil.getColumnIndexOrThrow(query, "mpt");
            int mesIndex = CursorUtil.getColumnIndexOrThrow(query, "mes");
            int mjaIndex = CursorUtil.getColumnIndexOrThrow(query, "mja");
            int mkoIndex = CursorUtil.getColumnIndexOrThrow(query, "mko");
            int mzhIndex = CursorUtil.getColumnIndexOrThrow(query, "mzh");
            int primmidIndex = CursorUtil.getColumnIndexOrThrow(query, "primmid");
            int tidIndex = CursorUtil.getColumnIndexOrThrow(query, "tid");
            List<ListMenu> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                ListMenu listMenu = new ListMenu();
                listMenu.id = query.getInt(idIndex);
                listMenu.mid = query.getString(midIndex);
                listMenu.mru = query.getString(mruIndex);
                listMenu.men = query.getString(menIndex);
                listMenu.mde = query.getString(mdeIndex);
                listMenu.mfr = query.getString(mfrIndex);
                listMenu.mit = query.getString(mitIndex);
                listMenu.mpt = query.getString(mptIndex);
                listMenu.mes = query.getString(mesIndex);
                listMenu.mja = query.getString(mjaIndex);
                listMenu.mko = query.getString(mkoIndex);
                listMenu.mzh = query.getString(mzhIndex);
                if (query.isNull(primmidIndex)) {
                    listMenu.primmid = null;
                } else {
                    listMenu.primmid = Integer.valueOf(query.getInt(primmidIndex));
                }
                // Same null handling as primmid, though a row with NULL tid cannot reach this
                // method: tid=? is never true for NULL.
                listMenu.tid = query.isNull(tidIndex) ? null : Integer.valueOf(query.getInt(tidIndex));
                result.add(listMenu);
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override // com.soltato.seville.db.ListMenuDao
    public final List<ListMenu> getPrimaryListMenus() {
        // LIMIT 1 caps the result, so the list holds zero or one element; an empty table gives an
        // empty list.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM list_menu LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = this.database.query(statement);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int midIndex = CursorUtil.getColumnIndexOrThrow(query, "mid");
            int mruIndex = CursorUtil.getColumnIndexOrThrow(query, "mru");
            int menIndex = CursorUtil.getColumnIndexOrThrow(query, "men");
            int mdeIndex = CursorUtil.getColumnIndexOrThrow(query, "mde");
            int mfrIndex = CursorUtil.getColumnIndexOrThrow(query, "mfr");
            int mitIndex = CursorUtil.getColumnIndexOrThrow(query, "mit");
            int mptIndex = CursorUtil.getColumnIndexOrThrow(query, "mpt");
            int mesIndex = CursorUtil.getColumnIndexOrThrow(query, "mes");
            int mjaIndex = CursorUtil.getColumnIndexOrThrow(query, "mja");
            int mkoIndex = CursorUtil.getColumnIndexOrThrow(query, "mko");
            int mzhIndex = CursorUtil.getColumnIndexOrThrow(query, "mzh");
            int primmidIndex = CursorUtil.getColumnIndexOrThrow(query, "primmid");
            int tidIndex = CursorUtil.getColumnIndexOrThrow(query, "tid");
            // getCount is at most 1 here, so the list is sized for a single element.
            List<ListMenu> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                ListMenu listMenu = new ListMenu();
                listMenu.id = query.getInt(idIndex);
                listMenu.mid = query.getString(midIndex);
                listMenu.mru = query.getString(mruIndex);
                listMenu.men = query.getString(menIndex);
                listMenu.mde = query.getString(mdeIndex);
                listMenu.mfr = query.getString(mfrIndex);
                listMenu.mit = query.getString(mitIndex);
                listMenu.mpt = query.getString(mptIndex);
                listMenu.mes = query.getString(mesIndex);
                listMenu.mja = query.getString(mjaIndex);
                listMenu.mko = query.getString(mkoIndex);
                listMenu.mzh = query.getString(mzhIndex);
                if (query.isNull(primmidIndex)) {
                    listMenu.primmid = null;
                } else {
                    listMenu.primmid = Integer.valueOf(query.getInt(primmidIndex));
                }
                listMenu.tid = query.isNull(tidIndex) ? null : Integer.valueOf(query.getInt(tidIndex));
                result.add(listMenu);
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override // com.soltato.seville.db.ListMenuDao
    public final List<ListMenu> getSubListMenus() {
        // There is no WHERE clause, so every row of list_menu is returned whatever its tid or
        // primmid.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM list_menu", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = this.database.query(statement);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int midIndex = CursorUtil.getColumnIndexOrThrow(query, "mid");
            int mruIndex = CursorUtil.getColumnIndexOrThrow(query, "mru");
            int menIndex = CursorUtil.getColumnIndexOrThrow(query, "men");
            int mdeIndex = CursorUtil.getColumnIndexOrThrow(query, "mde");
            int mfrIndex = CursorUtil.getColumnIndexOrThrow(query, "mfr");
            int mitIndex = CursorUtil.getColumnIndexOrThrow(query, "mit");
            int mptIndex = CursorUtil.getColumnIndexOrThrow(query, "mpt");
            int mesIndex = CursorUtil.getColumnIndexOrThrow(query, "mes");
            int mjaIndex = CursorUtil.getColumnIndexOrThrow(query, "mja");
            int mkoIndex = CursorUtil.getColumnIndexOrThrow(query, "mko");
            int mzhIndex = CursorUtil.getColumnIndexOrThrow(query, "mzh");
            int primmidIndex = CursorUtil.getColumnIndexOrThrow(query, "primmid");
            int tidIndex = CursorUtil.getColumnIndexOrThrow(query, "tid");
            // The whole table is loaded into memory at once; the list size equals the table's row
            // count at query time.
            List<ListMenu> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                ListMenu listMenu = new ListMenu();
                listMenu.id = query.getInt(idIndex);
                listMenu.mid = query.getString(midIndex);
                listMenu.mru = query.getString(mruIndex);
                listMenu.men = query.getString(menIndex);
                listMenu.mde = query.getString(mdeIndex);
                listMenu.mfr = query.getString(mfrIndex);
                listMenu.mit = query.getString(mitIndex);
                listMenu.mpt = query.getString(mptIndex);
                listMenu.mes = query.getString(mesIndex);
                listMenu.mja = query.getString(mjaIndex);
                listMenu.mko = query.getString(mkoIndex);
                listMenu.mzh = query.getString(mzhIndex);
                if (query.isNull(primmidIndex)) {
                    listMenu.primmid = null;
                } else {
                    listMenu.primmid = Integer.valueOf(query.getInt(primmidIndex));
                }
                listMenu.tid = query.isNull(tidIndex) ? null : Integer.valueOf(query.getInt(tidIndex));
                result.add(listMenu);
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }
}
