/*
 * Maps Marks objects to rows of the MARKS table for greenDAO. Properties, createTable, bindValues
 * and readEntity list the five columns in one order. A column's Property ordinal therefore equals
 * its cursor offset and is one less than its bind index, so reordering one list means reordering
 * all.
 */
package org.fennorel.cm.m;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MARKS" (Marks, the bookmarks), in the form greenDAO generates.
 */
public class MarksDao extends AbstractDao<Marks, String> {

    public static final String TABLENAME = "MARKS";

    /**
     * Properties of entity Marks.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must stay the first column everywhere below; the column names given here are
         * the ones queries use.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Chapter = new Property(2, int.class, "chapter", false, "CHAPTER");
        public final static Property Pos = new Property(3, int.class, "pos", false, "POS");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
    }

    public MarksDao(DaoConfig config) {
        super(config);
    }

    public MarksDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE fails when MARKS already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MARKS\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"BOOK_ID\" TEXT ," + // 1: bookId
                "\"CHAPTER\" INTEGER NOT NULL ," + // 2: chapter
                "\"POS\" INTEGER NOT NULL ," + // 3: pos
                "\"TITLE\" TEXT);"); // 4: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true makes dropping an absent table a no-op rather than an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MARKS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Marks entity) {
        // Statements are reused across entities, so old values are cleared first; a null string
        // field is then left unbound and stored as NULL.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so ordinal 0 (id) binds at 1 and ordinal 4 (title) at 5.
            stmt.bindString(1, id);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        // chapter and pos are bound with no null check, matching their NOT NULL columns; an int
        // widens to long unchanged.
        stmt.bindLong(3, entity.getChapter());
        stmt.bindLong(4, entity.getPos());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Marks entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which may carry other columns
        // before them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Marks readEntity(Cursor cursor, int offset) {
        Marks entity = new Marks();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Marks entity, int offset) {
        // Nullable text columns come back as null when NULL; the column with ordinal n is read at
        // offset + n.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getInt is read without a null check because CHAPTER and POS are NOT NULL.
        entity.setChapter(cursor.getInt(offset + 2));
        entity.setPos(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(Marks entity, long rowId) {
        // The key is the stored string id, so the row id SQLite assigns is not used.
        return entity.getId();
    }

    @Override
    public String getKey(Marks entity) {
        // A null entity gives a null key instead of throwing; hasKey below needs a non-null
        // entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Marks entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
