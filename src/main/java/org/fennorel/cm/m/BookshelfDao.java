/*
 * greenDAO data access object mapping Bookshelf to the BOOKSHELF table, keyed by the String _id.
 * Each Properties entry's ordinal is both its cursor offset in readEntity and, plus one, its bind
 * index in bindValues. createTable lists the columns in the same order, so all three must change
 * together. AbstractDao drives the rest, calling bindValues for writes and readEntity for rows
 * read back.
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

import com.obviro.novel3.bean.Bookshelf;

/**
 * DAO for table "BOOKSHELF" (com.obviro.novel3.bean.Bookshelf, the shelf store of BookshelfDb), in the form greenDAO generates.
 */
public class BookshelfDao extends AbstractDao<Bookshelf, String> {

    /**
     * The bare table name; the SQL below always quotes it.
     */
    public static final String TABLENAME = "BOOKSHELF";

    /**
     * Properties of entity Bookshelf.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are the ordinal, Java type, field name, whether it is the primary key, and
         * column name; only Id is the key, and its column keeps the lower-case _id.
         */
        public final static Property Id = new Property(0, String.class, "_id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property Source = new Property(3, String.class, "source", false, "SOURCE");
        public final static Property ChaptersCount = new Property(4, int.class, "chaptersCount", false, "CHAPTERS_COUNT");
        public final static Property LastChapter = new Property(5, String.class, "lastChapter", false, "LAST_CHAPTER");
        /**
         * Updated is the only long; the other numbers are int, and booleans are stored as INTEGER
         * too.
         */
        public final static Property Updated = new Property(6, long.class, "updated", false, "UPDATED");
        public final static Property HasUp = new Property(7, boolean.class, "hasUp", false, "HAS_UP");
        public final static Property BookStatus = new Property(8, int.class, "bookStatus", false, "BOOK_STATUS");
        public final static Property IsFromSD = new Property(9, boolean.class, "isFromSD", false, "IS_FROM_SD");
        public final static Property Status = new Property(10, int.class, "status", false, "STATUS");
        public final static Property TagId = new Property(11, String.class, "tagId", false, "TAG_ID");
        public final static Property Ext1 = new Property(12, int.class, "ext1", false, "EXT1");
        public final static Property Exta = new Property(13, String.class, "exta", false, "EXTA");
        public final static Property RemoteUrl = new Property(14, String.class, "remoteUrl", false, "REMOTE_URL");
    }

    public BookshelfDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form also links the dao to its session.
     */
    public BookshelfDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every primitive field gets NOT NULL, and so does _id; the other text columns accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKSHELF\" (" + //
                "\"_id\" TEXT PRIMARY KEY NOT NULL ," + // 0: _id
                "\"TITLE\" TEXT ," + // 1: title
                "\"AUTHOR\" TEXT ," + // 2: author
                "\"SOURCE\" TEXT ," + // 3: source
                "\"CHAPTERS_COUNT\" INTEGER NOT NULL ," + // 4: chaptersCount
                "\"LAST_CHAPTER\" TEXT ," + // 5: lastChapter
                "\"UPDATED\" INTEGER NOT NULL ," + // 6: updated
                "\"HAS_UP\" INTEGER NOT NULL ," + // 7: hasUp
                "\"BOOK_STATUS\" INTEGER NOT NULL ," + // 8: bookStatus
                "\"IS_FROM_SD\" INTEGER NOT NULL ," + // 9: isFromSD
                "\"STATUS\" INTEGER NOT NULL ," + // 10: status
                "\"TAG_ID\" TEXT ," + // 11: tagId
                "\"EXT1\" INTEGER NOT NULL ," + // 12: ext1
                "\"EXTA\" TEXT ," + // 13: exta
                "\"REMOTE_URL\" TEXT);"); // 14: remoteUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKSHELF\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Bookshelf entity) {
        // Clearing first matters: a reused statement would otherwise keep the previous entity's
        // value where this one has null.
        stmt.clearBindings();
        String id = entity.get_id();
        if (id != null) {
            // A null id leaves parameter 1 unbound, that is NULL, which the NOT NULL key column
            // rejects.
            stmt.bindString(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }
        // Primitives are bound without a check, so zero and false are written as values, never as
        // NULL.
        stmt.bindLong(5, entity.getChaptersCount());
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(6, lastChapter);
        }
        stmt.bindLong(7, entity.getUpdated());
        // Booleans are bound as 1 or 0; readEntity reads any nonzero value back as true.
        stmt.bindLong(8, entity.getHasUp() ? 1L : 0L);
        stmt.bindLong(9, entity.getBookStatus());
        stmt.bindLong(10, entity.getIsFromSD() ? 1L : 0L);
        stmt.bindLong(11, entity.getStatus());
        String tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindString(12, tagId);
        }
        stmt.bindLong(13, entity.getExt1());
        String exta = entity.getExta();
        if (exta != null) {
            stmt.bindString(14, exta);
        }
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(15, remoteUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Bookshelf entity) {
        // The raw SQLiteStatement is wrapped so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Bookshelf readEntity(Cursor cursor, int offset) {
        // Builds a fresh Bookshelf and fills it through the three-argument readEntity, the same
        // routine AbstractDao uses to refresh an existing object.
        Bookshelf entity = new Bookshelf();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Bookshelf entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Primitive columns are read without a null check, relying on their NOT NULL constraint.
        entity.setChaptersCount(cursor.getInt(offset + 4));
        entity.setLastChapter(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdated(cursor.getLong(offset + 6));
        entity.setHasUp(cursor.getShort(offset + 7) != 0);
        entity.setBookStatus(cursor.getInt(offset + 8));
        entity.setIsFromSD(cursor.getShort(offset + 9) != 0);
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setTagId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setExt1(cursor.getInt(offset + 12));
        entity.setExta(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Every setter runs, so refreshing an object overwrites all its fields from the row.
        entity.setRemoteUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final String updateKeyAfterInsert(Bookshelf entity, long rowId) {
        // The key is the entity's own _id, so the SQLite row id is not used.
        return entity.get_id();
    }

    @Override
    public String getKey(Bookshelf entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    public boolean hasKey(Bookshelf entity) {
        // An entity counts as keyed once its _id is non-null.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True makes AbstractDao call updateKeyAfterInsert after each insert and attach the entity
        // to its identity scope.
        return true;
    }
}
