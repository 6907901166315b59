/*
 * Each UpItem names a book by bookId and source and gives its chapter count, newest chapter and
 * upTime; books stays null until it is set.
 */
package com.obviro.novel3.bean;

import java.util.ArrayList;

/** New chapters found for shelf books: one item per book. */
public class BookUpdate {
    public ArrayList<UpItem> books;

    public static class UpItem {
        public String bookId;
        public String source;
        public int chaptersCount;
        public String lastChapter;
        /** Seconds since the epoch. */
        public long upTime;
    }
}
