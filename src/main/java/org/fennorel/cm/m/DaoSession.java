/*
 * Builds one DAO per entity for a single session, each from its own copy of the master's config.
 * It also registers each DAO under its entity class so the session's generic entity calls find the
 * right one. The constructor does all the setup; the getters only return the DAOs it made.
 */
package org.fennorel.cm.m;

import java.util.Map;

import com.obviro.novel3.bean.Bookshelf;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import unnamed.BookDao;

/**
 * Holds the DAOs of one session, in the form greenDAO generates.
 */
public class DaoSession extends AbstractDaoSession {
    private final BookDao bookDao;
    private final SiteDao siteDao;
    private final MarksDao marksDao;
    private final ShareDao shareDao;
    private final BookshelfDao bookshelfDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        bookDao = new BookDao(config(daoConfigMap, BookDao.class, type), this);
        siteDao = new SiteDao(config(daoConfigMap, SiteDao.class, type), this);
        marksDao = new MarksDao(config(daoConfigMap, MarksDao.class, type), this);
        shareDao = new ShareDao(config(daoConfigMap, ShareDao.class, type), this);
        bookshelfDao = new BookshelfDao(config(daoConfigMap, BookshelfDao.class, type), this);
        // Lookups go by the entity's exact class, so Book, Site, Marks, Share and Bookshelf
        // objects each reach only the DAO paired with them here.
        registerDao(Book.class, bookDao);
        registerDao(Site.class, siteDao);
        registerDao(Marks.class, marksDao);
        registerDao(Share.class, shareDao);
        registerDao(Bookshelf.class, bookshelfDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
            Class<? extends AbstractDao<?, ?>> dao, IdentityScopeType type) {
        // The clone leaves the master's shared config untouched, so each session gets its own
        // identity scope; a DAO class the master never registered makes map.get return null and
        // this line throw.
        DaoConfig config = map.get(dao).clone();
        config.initIdentityScope(type);
        return config;
    }

    public BookDao getBookDao() { return bookDao; }
    public SiteDao getSiteDao() { return siteDao; }
    public MarksDao getMarksDao() { return marksDao; }
    public ShareDao getShareDao() { return shareDao; }
    public BookshelfDao getBookshelfDao() { return bookshelfDao; }
}
