package org.fennorel.cm.m;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import unnamed.BookDao;

/**
 * Master of DAO (schema version 2): knows all DAOs, in the form greenDAO generates.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BookDao.createTable(db, ifNotExists);
        SiteDao.createTable(db, ifNotExists);
        MarksDao.createTable(db, ifNotExists);
        ShareDao.createTable(db, ifNotExists);
        BookshelfDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookDao.class);
        registerDaoClass(SiteDao.class);
        registerDaoClass(MarksDao.class);
        registerDaoClass(ShareDao.class);
        registerDaoClass(BookshelfDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #onCreate(Database)} which creates all tables. Its databases are handed on as
     * StandardDatabase, the type its subclasses' onUpgrade takes.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        protected Database wrap(SQLiteDatabase sqLiteDatabase) {
            return new StandardDatabase(sqLiteDatabase);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public final void onUpgrade(Database db, int oldVersion, int newVersion) {
            onUpgrade((StandardDatabase) db, oldVersion, newVersion);
        }

        public void onUpgrade(StandardDatabase db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
