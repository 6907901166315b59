package org.fennorel.cm.m;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.fennorel.cm.ORMdb;

import kotlin.text.Charsets;
import unnamed.BookDao;

/**
 * Converts between Book, NetNovel and NetLItem. Saves a Book onto fixed shelves by system value:
 * 1001 favorites, 1002 reading log, 1003 sites, 1004 playlist.
 */
public final class FuncKt {
    /**
     * Fills the given NetNovel and returns it. Null strings from the book become "".
     */
    public static final NetNovel fromBook(NetNovel netNovel, Book book) {
        String uid = "";
        String resid = book.getBookId();//网络系统资源ID
        if (resid == null) {
            resid = uid;
        }

        String name = book.getTitle();
        if (name == null) {
            name = uid;
        }

        String author = book.getAuthor();
        if (author == null) {
            author = uid;
        }

        String cover = book.getCover();
        if (cover == null) {
            cover = uid;
        }

        String intro = book.getIntro();
        if (intro == null) {
            intro = uid;
        }

        int chapter = book.getChapter();

        String update = book.getLastCName();
        if (update == null) {
            update = uid;
        }

        int uptime = book.getUpdateTime();

        int status = book.getStatus();

        String url = book.getUrl();
        if (url == null) {
            url = uid;
        }

        String category = book.category;
        if (category == null) {
            category = uid;
        }

        (netNovel).setCategory(category);
        (netNovel).setName((String) name);
        (netNovel).setAuthor((String) author);
        (netNovel).setCover((String) cover);
        (netNovel).setIntro((String) intro);
        (netNovel).setUpdate((String) update);
        (netNovel).setSite((String) url);
        (netNovel).setUrl((String) url);
        (netNovel).setChapter(chapter);
        (netNovel).setStatus(status);
        (netNovel).setUptime(uptime);
        (netNovel).setResid((String) resid);
        return netNovel;

    }

    /**
     * Overwrites every field of book. Progress, times, sort, word count and tags are reset, and
     * the book sits on no shelf. Only a null author becomes "".
     */
    public static final Book fromNetNovel(Book book, NetNovel novel) {
        book.setBookId(novel.getResid());       /* 网络资源ID */
        book.setSystem(0);        // 不属于任何书籍/收藏架集合
        book.setKind(0);         // 0默认归类
        book.flag = 0;
        book.setTitle(novel.getName());         /* 书名 */
        String author = novel.getAuthor();
        book.setAuthor(author == null ? "" : author);       /* 作者 */
        book.setCover(novel.getCover());        /* 封面 */
        book.setHost(novel.getUrl());         /* 网址服务器基地址，或称目录地址 */
        book.setUrl(novel.getUrl());           /* 小说主目录 */
        book.setChapter(novel.getChapter());            /* 总章数 */
        book.setIntro(novel.getIntro());        /* 简要介绍 */
        book.setPosition(0);         /* 已读章索引 */
        book.setPos1(0);        /* 已读位置索引 */
        book.setStatus(0);
        book.setUpdateTime(novel.getUptime());         /* 最新章节更新时间 */
        book.setAddTime(0);
        book.setOptTime(0);
        book.setLastCName(novel.getUpdate());         /* 最新一章目标名称 */
        book.setIsTop(false);            /* 置顶 */
        book.setIsUpdate(false);         /* 有更新 */
        book.setSort(0);                /* 序号 */
        book.category = novel.getCategory();   /* 网络书籍类别 */
        book.setWordCount(0);           /* 总字数 */
        book.setTags("");
        return book;
    }

    /**
     * 将(有效)的书籍对象写入数据库收藏系统表
     * (支持新增/修改)
     */
    public static final void saveAsFav(Book book) {
        // 去掉阅读记录ID的下划线前缀
        if (!book.getBookId().isEmpty() && '_' == book.getBookId().charAt(0)) {
            // A reading-log id "_abc" is stored as favorite "abc". The log entry and its favorite
            // then share one plain id.
            String bookId = book.getBookId();
            String plainId = bookId.substring(1);
            book.setBookId(plainId);
        }
        // 没有ID时以网址的MD5作ID
        CharSequence currentId = book.getBookId();

        // With no id, the 32-character MD5 hex of the url is used.
        boolean noId = currentId.length() == 0;
        if (noId) {
            String url = book.getUrl();
            book.setBookId(toMd5(url));
        }

        book.setSystem(1001); //收藏系统书架
        book.setKind(0); //默认归类
        // Add time and sort are set only when below 1. Re-saving an existing favorite keeps its
        // first add time and order.
        if (1 > book.getAddTime()) {
            book.setAddTime(SystemTime());
        }

        if (1 > book.getSort()) {
            book.setSort(SystemTime());
        }

        book.save(true);
    }

    /**
     * 将(有效)书籍(网址及创建或更新时间)对象写入数据库的播放列表表表
     * (支持新增/修改)
     */
    public static final void saveAsPlaylist(Book book) {
        // The id is always "@" plus the url's MD5. The same url always overwrites one playlist
        // row, and any earlier id is discarded.
        String url = book.getUrl();
        book.setBookId("@" + toMd5(url));
        book.setSystem(1004); //播放列表系统
        if (1 > book.getAddTime()) {
            book.setAddTime(SystemTime());
        }

        if (1 > book.getSort()) {
            book.setSort(SystemTime());
        }

        book.save(true);
    }

    /**
     * 将(有效)网址对象写入数据库的网址表表
     * (支持新增/修改)
     */
    public static final void saveAsSite(Book book, int type) {
        // Same "@"+MD5 id as playlists, so one row per url. type is stored as kind.
        String url = book.getUrl();
        book.setBookId("@" + toMd5(url));
        book.setSystem(1003);
        book.setKind(type);
        if (1 > book.getAddTime()) {
            book.setAddTime(SystemTime());
        }

        if (1 > book.getSort()) {
            book.setSort(SystemTime());
        }

        book.save(true);
    }

    /**
     * 将(有效)的书籍对象写入数据库收藏系统阅读表
     * (支持新增/修改)
     */
    public static final void saveReadLog(Book book) {
        // Log ids carry a "_" prefix and favorite ids do not. For example, "abc" gives newVid
        // "_abc" and vid "abc", and "_abc" gives the same pair.
        String vid = book.getBookId();
        String newVid = book.getBookId();
        // 阅读记录ID带下划线前缀，收藏ID不带
        boolean plainId = newVid.isEmpty() || '_' != newVid.charAt(0);
        if (plainId) {
            newVid = "_" + newVid;
        } else {
            String stripped = vid.substring(1);
            vid = stripped;
        }

        // 已收藏的书同时更新收藏记录
        Book bookFav = null;
        // If any link in this chain is null, the book is treated as not favorited.
        ORMdb.Companion companion = ORMdb.Companion;
        if (companion != null) {
            ORMdb orm = companion.getInstance();
            if (orm != null) {
                DaoSession dao = orm.getSession();
                if (dao != null) {
                    BookDao bookDao = dao.getBookDao();
                    if (bookDao != null) {
                        Object x = bookDao.load(vid);
                        bookFav = (Book) x;
                    }
                }
            }
        }

        // The favorite is saved before the log entry. saveAsFav sets system 1001 and may set add
        // time and sort on the same object. The lines below then switch it to the log shelf, and
        // the add time carries over.
        if (bookFav != null) {
            book.setBookId(vid);
            saveAsFav(book);
        }

        book.setIsTop(false);
        book.setBookId(newVid);
        book.setSystem(1002); //阅读系统书架
        book.setKind(0); //默认归类
        // Sort is refreshed on every save, unlike favorites, so the log order follows the last
        // read time.
        book.setSort(SystemTime());
        // With no id ("" or "_"), the log id is "_" plus the url's MD5.
        boolean noId = vid.length() == 0;
        if (noId) {
            String url = book.getUrl();
            book.setBookId("_" + toMd5(url));
        }

        book.save(true);
    }

    /**
     * Lowercase hex, two digits per byte, 32 characters. For example, byte 0x0a gives "0a", not
     * "a". Returns "" if hashing throws.
     */
    public static final String toMd5(String text) {

        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            Charset charset = Charsets.UTF_8;
            byte[] bytes;
            String str0 = text;
            bytes = str0.getBytes(charset);
            byte[] digest = instance.digest(bytes);
            StringBuffer sb = new StringBuffer();

            for (byte b : digest) {
                int i = b & 255;
                String str = Integer.toHexString(i);
                if (str.length() < 2) {
                    str = "0" + str;
                }
                sb.append(str);
            }

            String result = sb.toString();
            return result;
        } catch (Exception ex) {
            ((Exception) ex).printStackTrace();
            return "";
        }
    }

    /**
     * Folds the first 4 digest bytes into an int with the sign bit cleared, so it is never
     * negative. Returns 0 if hashing throws.
     */
    public static final int toMd5int(String text) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes;
            String vid = text;
            Charset charset = Charsets.UTF_8;
            bytes = vid.getBytes(charset);
            byte[] digest = md.digest(bytes);
            int id = 0;

            for (int i = 0; 4 > i; ++i) {
                id = id << 8 | digest[i] & 0xFF;
            }

            id &= Integer.MAX_VALUE;
            return id;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Seconds since the epoch, cut to int. Used for add time and sort.
     */
    public static final int SystemTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Field-by-field copy. The url fills both site and url, and id becomes resid. Nulls pass
     * through unchanged.
     */
    public static final NetNovel toNetNovel(NetLItem listItem) {
        NetNovel item = new NetNovel();
        String text = listItem.getAuthor();
        item.setAuthor(text);
        text = listItem.getCategory();
        item.setCategory(text);
        text = listItem.getCover();
        item.setCover(text);
        text = listItem.getIntro();
        item.setIntro(text);
        text = listItem.getTitle();
        item.setName(text);
        text = listItem.getLast();
        item.setUpdate(text);
        text = listItem.getUrl();
        item.setSite(text);
        text = listItem.getUrl();
        item.setUrl(text);
        int number = listItem.getChapter();
        item.setChapter(number);
        number = listItem.getStatus();
        item.setStatus(number);
        number = listItem.getUptime();
        item.setUptime(number);
        text = listItem.getId();
        item.setResid(text);
        return item;
    }

}
