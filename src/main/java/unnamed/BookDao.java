/*
 * Maps Book entities to rows of the BOOK table for greenDAO. Properties fixes each column's
 * ordinal and name, and createTable lays the columns out in that same order. bindValues writes an
 * entity into a statement at position ordinal + 1, and readEntity reads it back from cursor column
 * offset + ordinal, so all four must change together. The key is the caller-assigned text bookId,
 * not SQLite's row id. Text columns may hold NULL, while numeric and boolean columns are NOT NULL
 * and are always bound.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.fennorel.cm.m.Book;
import org.fennorel.cm.m.DaoSession;

/**
 * DAO for table "BOOK" (org.fennorel.cm.m.Book, the shelves of ORMdb), in the form greenDAO generates.
 */
public class BookDao extends AbstractDao<Book, String> {

    /**
     * greenDAO's DaoConfig reads this static field and the Properties class below by reflection,
     * so neither may be renamed.
     */
    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, entity field name, primary-key flag and column
         * name. Ordinals run 0 to 25 without gaps, in CREATE TABLE order, and QueryBuilder
         * conditions and ordering take these constants.
         */
        public final static Property BookId = new Property(0, String.class, "bookId", true, "BOOK_ID");
        public final static Property System = new Property(1, int.class, "system", false, "SYSTEM");
        public final static Property Kind = new Property(2, int.class, "kind", false, "KIND");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Flag = new Property(4, int.class, "flag", false, "FLAG");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property Cover = new Property(6, String.class, "cover", false, "COVER");
        public final static Property Host = new Property(7, String.class, "host", false, "HOST");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        public final static Property Chapter = new Property(9, int.class, "chapter", false, "CHAPTER");
        public final static Property Intro = new Property(10, String.class, "intro", false, "INTRO");
        public final static Property Position = new Property(11, int.class, "position", false, "POSITION");
        public final static Property Pos1 = new Property(12, int.class, "pos1", false, "POS1");
        public final static Property Status = new Property(13, int.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(14, int.class, "updateTime", false, "UPDATE_TIME");
        public final static Property AddTime = new Property(15, int.class, "addTime", false, "ADD_TIME");
        public final static Property OptTime = new Property(16, int.class, "optTime", false, "OPT_TIME");
        public final static Property LastCName = new Property(17, String.class, "lastCName", false, "LAST_CNAME");
        /**
         * Booleans are kept as INTEGER 0 or 1; bindValues and readEntity do the conversion.
         */
        public final static Property IsTop = new Property(18, boolean.class, "isTop", false, "IS_TOP");
        public final static Property IsUpdate = new Property(19, boolean.class, "isUpdate", false, "IS_UPDATE");
        public final static Property Sort = new Property(20, int.class, "sort", false, "SORT");
        public final static Property WordCount = new Property(21, int.class, "wordCount", false, "WORD_COUNT");
        public final static Property Tags = new Property(22, String.class, "tags", false, "TAGS");
        public final static Property Ext2 = new Property(23, int.class, "ext2", false, "EXT2");
        public final static Property Exts3 = new Property(24, String.class, "exts3", false, "EXTS3");
        public final static Property Exts4 = new Property(25, String.class, "exts4", false, "EXTS4");
    }

    public BookDao(DaoConfig config) {
        super(config);
    }

    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, even if
        // its columns differ.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every text column may be NULL and every number is NOT NULL, which matches bindValues
        // leaving null strings unbound while always binding numbers.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" + //
                "\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"SYSTEM\" INTEGER NOT NULL ," + // 1: system
                "\"KIND\" INTEGER NOT NULL ," + // 2: kind
                "\"TITLE\" TEXT ," + // 3: title
                "\"FLAG\" INTEGER NOT NULL ," + // 4: flag
                "\"AUTHOR\" TEXT ," + // 5: author
                "\"COVER\" TEXT ," + // 6: cover
                "\"HOST\" TEXT ," + // 7: host
                "\"URL\" TEXT ," + // 8: url
                "\"CHAPTER\" INTEGER NOT NULL ," + // 9: chapter
                "\"INTRO\" TEXT ," + // 10: intro
                "\"POSITION\" INTEGER NOT NULL ," + // 11: position
                "\"POS1\" INTEGER NOT NULL ," + // 12: pos1
                "\"STATUS\" INTEGER NOT NULL ," + // 13: status
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 14: updateTime
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 15: addTime
                "\"OPT_TIME\" INTEGER NOT NULL ," + // 16: optTime
                "\"LAST_CNAME\" TEXT ," + // 17: lastCName
                "\"IS_TOP\" INTEGER NOT NULL ," + // 18: isTop
                "\"IS_UPDATE\" INTEGER NOT NULL ," + // 19: isUpdate
                "\"SORT\" INTEGER NOT NULL ," + // 20: sort
                "\"WORD_COUNT\" INTEGER NOT NULL ," + // 21: wordCount
                "\"TAGS\" TEXT ," + // 22: tags
                "\"EXT2\" INTEGER NOT NULL ," + // 23: ext2
                "\"EXTS3\" TEXT ," + // 24: exts3
                "\"EXTS4\" TEXT);"); // 25: exts4
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // Statements are reused across entities, and clearing first is what makes a skipped null
        // string bind as NULL instead of the previous entity's value.
        stmt.clearBindings();
        String bookId = entity.getBookId();
        if (bookId != null) {
            // Bind positions are 1-based, ordinal + 1. A null bookId stays NULL, which the NOT
            // NULL primary key rejects when the statement runs.
            stmt.bindString(1, bookId);
        }
        stmt.bindLong(2, entity.getSystem());
        stmt.bindLong(3, entity.getKind());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        // flag is read as a public field rather than through a getter; readEntity sets it the same
        // way.
        stmt.bindLong(5, entity.flag);
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(8, host);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getChapter());
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(11, intro);
        }
        stmt.bindLong(12, entity.getPosition());
        stmt.bindLong(13, entity.getPos1());
        stmt.bindLong(14, entity.getStatus());
        stmt.bindLong(15, entity.getUpdateTime());
        stmt.bindLong(16, entity.getAddTime());
        stmt.bindLong(17, entity.getOptTime());
        String lastCName = entity.getLastCName();
        if (lastCName != null) {
            stmt.bindString(18, lastCName);
        }
        // true goes in as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(19, entity.getIsTop() ? 1L : 0L);
        stmt.bindLong(20, entity.getIsUpdate() ? 1L : 0L);
        stmt.bindLong(21, entity.getSort());
        stmt.bindLong(22, entity.getWordCount());
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(23, tags);
        }
        stmt.bindLong(24, entity.getExt2());
        String exts3 = entity.getExts3();
        if (exts3 != null) {
            stmt.bindString(25, exts3);
        }
        String exts4 = entity.getExts4();
        if (exts4 != null) {
            stmt.bindString(26, exts4);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // Wraps the platform statement so both bind paths share the code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block of columns, and NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // Builds an empty Book and fills it through the overload below, so both read paths share
        // one column mapping.
        Book entity = new Book();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // offset is where this entity's columns start in the cursor, and it is nonzero when a
        // query joins other tables. Each column sits at offset + ordinal. Text columns turn NULL
        // into null, while NOT NULL numbers are read straight.
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSystem(cursor.getInt(offset + 1));
        entity.setKind(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.flag = cursor.getInt(offset + 4);
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHost(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChapter(cursor.getInt(offset + 9));
        entity.setIntro(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPosition(cursor.getInt(offset + 11));
        entity.setPos1(cursor.getInt(offset + 12));
        entity.setStatus(cursor.getInt(offset + 13));
        entity.setUpdateTime(cursor.getInt(offset + 14));
        entity.setAddTime(cursor.getInt(offset + 15));
        entity.setOptTime(cursor.getInt(offset + 16));
        entity.setLastCName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Any nonzero value reads as true; bindValues writes 1 or 0.
        entity.setIsTop(cursor.getShort(offset + 18) != 0);
        entity.setIsUpdate(cursor.getShort(offset + 19) != 0);
        entity.setSort(cursor.getInt(offset + 20));
        entity.setWordCount(cursor.getInt(offset + 21));
        entity.setTags(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setExt2(cursor.getInt(offset + 23));
        entity.setExts3(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setExts4(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
    }

    @Override
    protected final String updateKeyAfterInsert(Book entity, long rowId) {
        // The key is the text bookId, not the SQLite row id, so rowId goes unused. greenDAO
        // attaches the inserted entity under the key returned here.
        return entity.getBookId();
    }

    @Override
    public String getKey(Book entity) {
        // A null entity gives null rather than failing.
        return entity != null ? entity.getBookId() : null;
    }

    @Override
    public boolean hasKey(Book entity) {
        // A Book with no bookId counts as new: greenDAO's save inserts such an entity and updates
        // one that has a key.
        return entity.getBookId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
