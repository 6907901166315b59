package com.obviro.novel3.bean;

/**
 * Tags of shelf entries (Bookshelf.tagId).
 */
public class BookshelfType {
    /** A book read from a web site rather than from the book API. */
    public static final String TAG_TAOBOOK = "taobook";
}
