/*
 * A greenDAO entity: @Entity marks the class for greenDAO, and @Id makes the string _id the
 * primary key. greenDAO reads and writes each column through the getters and setters below, so
 * every stored field needs its pair. Rows reach the store through the DAO from ORMdb, as sync
 * shows.
 */
package com.obviro.novel3.bean;

import org.fennorel.cm.ORMdb;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A row of the shelf store (BookshelfDb). status 0: on the shelf, 1: read log (its _id starts
 * with "_"). hasUp and updated tell of new chapters found by the update check.
 */
@Entity
public class Bookshelf {
    /**
     * With a string key, one _id means one row, so sync replaces the stored row rather than adding
     * a second one.
     */
    @Id
    private String _id;
    private String title;
    private String author;
    private String source;
    private int chaptersCount;
    private String lastChapter;
    private long updated;
    private boolean hasUp;
    private int bookStatus;
    private boolean isFromSD;
    private int status;
    /**
     * BookshelfType.TAG_TAOBOOK is one of its values.
     */
    private String tagId;
    private int ext1;
    private String exta;
    /**
     * DownloadBookService.deleteBook reads this field. A value starting with "http" makes it also
     * clear that url's Novaler cache.
     */
    private String remoteUrl;

    /** Stores a row that came from the sync server over the local row with its id. */
    public void sync() {
        // insertOrReplace writes every column from this object, so a field left unset here
        // overwrites what the local row held.
        ORMdb.get().daos().getBookshelfDao().insertOrReplace(this);
    }

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public int getChaptersCount() { return chaptersCount; }
    public void setChaptersCount(int chaptersCount) { this.chaptersCount = chaptersCount; }
    public String getLastChapter() { return lastChapter; }
    public void setLastChapter(String lastChapter) { this.lastChapter = lastChapter; }
    public long getUpdated() { return updated; }
    public void setUpdated(long updated) { this.updated = updated; }
    public boolean getHasUp() { return hasUp; }
    public void setHasUp(boolean hasUp) { this.hasUp = hasUp; }
    public int getBookStatus() { return bookStatus; }
    public void setBookStatus(int bookStatus) { this.bookStatus = bookStatus; }
    public boolean getIsFromSD() { return isFromSD; }
    public void setIsFromSD(boolean isFromSD) { this.isFromSD = isFromSD; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }
    public int getExt1() { return ext1; }
    public void setExt1(int ext1) { this.ext1 = ext1; }
    public String getExta() { return exta; }
    public void setExta(String exta) { this.exta = exta; }
    public String getRemoteUrl() { return remoteUrl; }
    public void setRemoteUrl(String remoteUrl) { this.remoteUrl = remoteUrl; }
}
