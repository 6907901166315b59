/*
 * greenDAO entity for the app's shelves. All fields map to columns except the transient category.
 * save writes through the shared session of ORMdb.get(), and sync is save with replacing.
 */
package org.fennorel.cm.m;

import org.fennorel.cm.ORMdb;
import unnamed.BookDao;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A book on one of the app's shelves, told apart by system: 1001 favourites, 1002 reading log,
 * 1003 sites, 1004 book lists (see FuncKt for the id rules of each).
 */
@Entity
public class Book {
    /**
     * bookId is the primary key; as a String it is never generated, so the caller sets it before
     * save.
     */
    @Id
    private String bookId;
    /**
     * ORMdb queries one system value at a time, so a book on two shelves needs two rows with
     * different ids.
     */
    private int system;
    private int kind;
    private String title;
    /**
     * flag is a public field, unlike the other columns, and has no getter or setter here.
     */
    public int flag;
    private String author;
    private String cover;
    private String host;
    private String url;
    private int chapter;
    private String intro;
    /**
     * ORMdb.saveMark turns position into the mark's chapter and keeps pos1 as the mark's place.
     */
    private int position;
    private int pos1;
    private int status;
    private int updateTime;
    private int addTime;
    private int optTime;
    private String lastCName;
    /**
     * ORMdb.bookshelf orders by isTop and then sort, both descending, so pinned books lead and a
     * higher sort comes first.
     */
    private boolean isTop;
    private boolean isUpdate;
    /**
     * ORMdb.readLog orders by sort alone, descending.
     */
    private int sort;
    private int wordCount;
    private String tags;
    private int ext2;
    private String exts3;
    private String exts4;

    /** The network category; not stored. */
    @Transient
    public String category;

    /** Writes this book; replace overwrites a row with the same id, else the id must be new. */
    public void save(boolean replace) {
        // The dao comes from ORMdb.get(), so the row lands in the running app's database under its
        // current name.
        BookDao dao = ORMdb.get().daos().getBookDao();
        // insert throws on an id already present; insertOrReplace overwrites that row with every
        // column of this object.
        if (replace) dao.insertOrReplace(this);
        else dao.insert(this);
    }

    /** Stores a book that came from the sync server over the local row with its id. */
    public void sync() {
        // Replaces the whole local row, so values held only in the local row are lost.
        save(true);
    }

    /**
     * Plain accessors for every stored column except flag.
     */
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public int getSystem() { return system; }
    public void setSystem(int system) { this.system = system; }
    public int getKind() { return kind; }
    public void setKind(int kind) { this.kind = kind; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getChapter() { return chapter; }
    public void setChapter(int chapter) { this.chapter = chapter; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getPos1() { return pos1; }
    public void setPos1(int pos1) { this.pos1 = pos1; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getUpdateTime() { return updateTime; }
    public void setUpdateTime(int updateTime) { this.updateTime = updateTime; }
    public int getAddTime() { return addTime; }
    public void setAddTime(int addTime) { this.addTime = addTime; }
    public int getOptTime() { return optTime; }
    public void setOptTime(int optTime) { this.optTime = optTime; }
    public String getLastCName() { return lastCName; }
    public void setLastCName(String lastCName) { this.lastCName = lastCName; }
    /**
     * The boolean getters are named getIsTop and getIsUpdate, after the fields, not isTop.
     */
    public boolean getIsTop() { return isTop; }
    public void setIsTop(boolean isTop) { this.isTop = isTop; }
    public boolean getIsUpdate() { return isUpdate; }
    public void setIsUpdate(boolean isUpdate) { this.isUpdate = isUpdate; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public int getWordCount() { return wordCount; }
    public void setWordCount(int wordCount) { this.wordCount = wordCount; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public int getExt2() { return ext2; }
    public void setExt2(int ext2) { this.ext2 = ext2; }
    public String getExts3() { return exts3; }
    public void setExts3(String exts3) { this.exts3 = exts3; }
    public String getExts4() { return exts4; }
    public void setExts4(String exts4) { this.exts4 = exts4; }
}
