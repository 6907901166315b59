/*
 * Chapters sit at mixToc.chapters, each pairing chapterName with link. Unset fields stay null, so
 * a reply lacking mixToc leaves it null.
 */
package com.obviro.novel3.bean;

import java.util.List;

/**
 * Table of contents of a book from the mix-atoc API (JSON).
 */
public class BookMixAToc {
    public mixToc mixToc;

    public static class mixToc {
        public List<Chapters> chapters;

        public static class Chapters {
            public String chapterName;
            public String link;
        }
    }
}
