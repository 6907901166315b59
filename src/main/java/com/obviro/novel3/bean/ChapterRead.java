/*
 * Unset fields stay null, so a reply without chapter leaves chapter null rather than an empty
 * Chapter.
 */
package com.obviro.novel3.bean;

/**
 * A chapter from the chapter API (JSON): its title and text.
 */
public class ChapterRead {
    public Chapter chapter;

    public static class Chapter {
        public String title;
        public String body;
    }
}
