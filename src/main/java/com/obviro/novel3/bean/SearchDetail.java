/*
 * SearchDetail itself holds no fields; only its nested SearchBooks carries a result, with unset
 * strings null and numbers 0.
 */
package com.obviro.novel3.bean;

/**
 * Search results, one SearchBooks a book.
 */
public class SearchDetail {
    public static class SearchBooks {
        public String _id, title, cat, author, site, cover, shortIntro, lastChapter, retentionRatio, url;
        public boolean hasCp;
        public int latelyFollower, wordCount, chapterCount, status;
    }
}
