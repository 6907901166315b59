/*
 * A bookmark entity whose sync writes it into the MARKS table through the MarksDao that
 * ORMdb.get().daos() supplies, replacing any row with the same id.
 */
package org.fennorel.cm.m;

import org.fennorel.cm.ORMdb;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A bookmark: chapter is 1-based, pos the place in it; id is bookId_chapter_pos. */
@Entity
public class Marks {
    /**
     * The id is a string chosen by the caller, not generated; under the bookId_chapter_pos form,
     * book b1, chapter 3, pos 120 gives b1_3_120.
     */
    @Id
    private String id;
    private String bookId;
    private int chapter;
    private int pos;
    private String title;

    /** Stores a bookmark that came from the sync server. */
    public void sync() {
        // Set id first: MARKS declares ID NOT NULL, and MarksDao leaves a null id unbound.
        ORMdb.get().daos().getMarksDao().insertOrReplace(this);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public int getChapter() { return chapter; }
    public void setChapter(int chapter) { this.chapter = chapter; }
    public int getPos() { return pos; }
    public void setPos(int pos) { this.pos = pos; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
