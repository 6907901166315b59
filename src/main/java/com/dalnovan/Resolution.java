/*
 * Lists six resolution levels from UNKNOW to ULTRAHD; each level argument equals the constant's
 * ordinal, so ordinal() yields the same 0 to 5.
 */
package com.dalnovan;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Resolution {
    UNKNOW(0),
    NORMAL(1),
    HD(2),
    FULLHD(3),
    QUADHD(4),
    ULTRAHD(5);

    public static final Companion Companion = new Companion(null);

    // The level value is not stored.
    Resolution(int level) {
    }

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
