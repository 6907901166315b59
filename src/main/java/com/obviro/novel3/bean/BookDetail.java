/*
 * Public fields only, with no behaviour: unset strings and the tags list stay null, numbers stay 0
 * and isSerial stays false.
 */
package com.obviro.novel3.bean;

import java.util.List;

/**
 * Detail of a book as the detail screen shows it.
 */
public class BookDetail {
    public String _id, author, cover, creater, lastChapter, longIntro, site, title, updated, cat, majorCate;
    public int banned, followerCount, gradeCount, latelyFollower, postCount, chaptersCount;
    public boolean isSerial;
    public List<String> tags;
}
