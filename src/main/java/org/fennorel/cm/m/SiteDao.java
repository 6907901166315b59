/*
 * Maps Site objects to the 18-column SITE table for greenDAO. Properties, createTable, bindValues
 * and readEntity list the columns in one order. A column's Property ordinal is therefore its
 * cursor offset and one less than its bind index: sort has ordinal 8, binds at 9 and reads from
 * offset + 8. The sid string is the key throughout; int fields map to NOT NULL INTEGER columns,
 * while strings may be NULL.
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
 * DAO for table "SITE" (Site), in the form greenDAO generates.
 */
public class SiteDao extends AbstractDao<Site, String> {

    public static final String TABLENAME = "SITE";

    /**
     * Properties of entity Site.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; every ordinal must equal the column's position in
         * createTable.
         */
        public final static Property Sid = new Property(0, String.class, "sid", true, "SID");
        /**
         * Inside Properties the simple name System means this field, so java.lang.System must be
         * written out in full there.
         */
        public final static Property System = new Property(1, int.class, "system", false, "SYSTEM");
        public final static Property Kind = new Property(2, int.class, "kind", false, "KIND");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Flag = new Property(4, int.class, "flag", false, "FLAG");
        public final static Property Cover = new Property(5, String.class, "cover", false, "COVER");
        public final static Property Host = new Property(6, String.class, "host", false, "HOST");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property Sort = new Property(8, int.class, "sort", false, "SORT");
        public final static Property Tags = new Property(9, String.class, "tags", false, "TAGS");
        /**
         * The four ext ints and four exts strings are stored as given; nothing in this class reads
         * meaning into them.
         */
        public final static Property Ext1 = new Property(10, int.class, "ext1", false, "EXT1");
        public final static Property Ext2 = new Property(11, int.class, "ext2", false, "EXT2");
        public final static Property Ext3 = new Property(12, int.class, "ext3", false, "EXT3");
        public final static Property Ext4 = new Property(13, int.class, "ext4", false, "EXT4");
        public final static Property Exts1 = new Property(14, String.class, "exts1", false, "EXTS1");
        public final static Property Exts2 = new Property(15, String.class, "exts2", false, "EXTS2");
        public final static Property Exts3 = new Property(16, String.class, "exts3", false, "EXTS3");
        public final static Property Exts4 = new Property(17, String.class, "exts4", false, "EXTS4");
    }

    public SiteDao(DaoConfig config) {
        super(config);
    }

    public SiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE fails when SITE already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SITE\" (" + //
                "\"SID\" TEXT PRIMARY KEY NOT NULL ," + // 0: sid
                "\"SYSTEM\" INTEGER NOT NULL ," + // 1: system
                "\"KIND\" INTEGER NOT NULL ," + // 2: kind
                "\"TITLE\" TEXT ," + // 3: title
                "\"FLAG\" INTEGER NOT NULL ," + // 4: flag
                "\"COVER\" TEXT ," + // 5: cover
                "\"HOST\" TEXT ," + // 6: host
                "\"URL\" TEXT ," + // 7: url
                "\"SORT\" INTEGER NOT NULL ," + // 8: sort
                "\"TAGS\" TEXT ," + // 9: tags
                "\"EXT1\" INTEGER NOT NULL ," + // 10: ext1
                "\"EXT2\" INTEGER NOT NULL ," + // 11: ext2
                "\"EXT3\" INTEGER NOT NULL ," + // 12: ext3
                "\"EXT4\" INTEGER NOT NULL ," + // 13: ext4
                "\"EXTS1\" TEXT ," + // 14: exts1
                "\"EXTS2\" TEXT ," + // 15: exts2
                "\"EXTS3\" TEXT ," + // 16: exts3
                "\"EXTS4\" TEXT);"); // 17: exts4
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true makes dropping a missing SITE table a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SITE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Site entity) {
        // The statement is reused across rows, so earlier bindings are cleared; any null string
        // below stays unbound and is stored as NULL.
        stmt.clearBindings();
        String sid = entity.getSid();
        if (sid != null) {
            // A null sid is left unbound, and the NOT NULL primary key then rejects the insert.
            stmt.bindString(1, sid);
        }
        // system, kind and flag are bound on every call with no null check, matching their NOT
        // NULL columns.
        stmt.bindLong(2, entity.getSystem());
        stmt.bindLong(3, entity.getKind());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getFlag());
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(7, host);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
        // sort takes bind index 9 because its ordinal is 8.
        stmt.bindLong(9, entity.getSort());
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(10, tags);
        }
        // The ext ints fill bind indexes 11 to 14 with no null check.
        stmt.bindLong(11, entity.getExt1());
        stmt.bindLong(12, entity.getExt2());
        stmt.bindLong(13, entity.getExt3());
        stmt.bindLong(14, entity.getExt4());
        // The exts strings take bind indexes 15 to 18, and each may be NULL.
        String exts1 = entity.getExts1();
        if (exts1 != null) {
            stmt.bindString(15, exts1);
        }
        String exts2 = entity.getExts2();
        if (exts2 != null) {
            stmt.bindString(16, exts2);
        }
        String exts3 = entity.getExts3();
        if (exts3 != null) {
            stmt.bindString(17, exts3);
        }
        String exts4 = entity.getExts4();
        if (exts4 != null) {
            stmt.bindString(18, exts4);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Site entity) {
        // Wraps the raw statement so both bind forms share one routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the key is its first column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Site readEntity(Cursor cursor, int offset) {
        // Uses Site's no-argument constructor and fills every field through the setters below.
        Site entity = new Site();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Site entity, int offset) {
        entity.setSid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // getInt has no null check because these INTEGER columns are NOT NULL.
        entity.setSystem(cursor.getInt(offset + 1));
        entity.setKind(cursor.getInt(offset + 2));
        // Text columns turn NULL into null; an empty string stays empty.
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFlag(cursor.getInt(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHost(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSort(cursor.getInt(offset + 8));
        entity.setTags(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // ext1 to ext4 sit at offsets 10 to 13, and exts1 to exts4 at 14 to 17.
        entity.setExt1(cursor.getInt(offset + 10));
        entity.setExt2(cursor.getInt(offset + 11));
        entity.setExt3(cursor.getInt(offset + 12));
        entity.setExt4(cursor.getInt(offset + 13));
        entity.setExts1(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExts2(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExts3(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExts4(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected final String updateKeyAfterInsert(Site entity, long rowId) {
        // The key is the site's own sid, so the SQLite row id is not used.
        return entity.getSid();
    }

    @Override
    public String getKey(Site entity) {
        // A null entity gives a null key; hasKey below calls getSid directly and needs a non-null
        // entity.
        return entity != null ? entity.getSid() : null;
    }

    @Override
    public boolean hasKey(Site entity) {
        return entity.getSid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
