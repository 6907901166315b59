/*
 * type is final and set only by the constructor, so an event never changes its kind.
 */
package com.obviro.novel3.bean.support;

/**
 * An event of the reader screens posted on the event bus; type names what happened.
 */
public class MXEvent {
    public final int type;

    public MXEvent(int type) {
        this.type = type;
    }
}
