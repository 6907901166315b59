/*
 * Maps Share objects to rows of the two-column SHARE table for greenDAO. Properties, createTable,
 * bindValues and readEntity keep key then value in one order. Key is ordinal 0, offset + 0 and
 * bind index 1; value is ordinal 1, offset + 1 and bind index 2.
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
 * DAO for table "SHARE" (Share, the synced settings), in the form greenDAO generates.
 */
public class ShareDao extends AbstractDao<Share, String> {

    public static final String TABLENAME = "SHARE";

    /**
     * Properties of entity Share.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * key is marked as the primary key here and in createTable; queries use the column names
         * KEY and VALUE.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }

    public ShareDao(DaoConfig config) {
        super(config);
    }

    public ShareDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE fails when SHARE already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHARE\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true turns dropping a missing table into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHARE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Share entity) {
        // Clearing first stops a value bound for the previous entity from carrying over; a null
        // value then stays unbound and is stored as NULL.
        stmt.clearBindings();
        String key = entity.getKey();
        if (key != null) {
            // A null key is left unbound too, and the NOT NULL primary key then rejects the row.
            stmt.bindString(1, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Share entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the key column is read; offset marks where this entity's columns begin in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Share readEntity(Cursor cursor, int offset) {
        Share entity = new Share();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Share entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // A NULL value comes back as null, never as empty text.
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(Share entity, long rowId) {
        // The key is the caller's string, so the SQLite row id is not used.
        return entity.getKey();
    }

    @Override
    public String getKey(Share entity) {
        // A null entity yields a null key; hasKey, by contrast, calls getKey on the entity and
        // needs it non-null.
        return entity != null ? entity.getKey() : null;
    }

    @Override
    public boolean hasKey(Share entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
