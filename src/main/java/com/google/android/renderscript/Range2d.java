/*
 * Immutable pair of X and Y ranges, each given by start and end, compared by value.
 */
package com.google.android.renderscript;

public final class Range2d {
    public final int endX;
    public final int endY;
    public final int startX;
    public final int startY;

    public Range2d() {
        this(0, 0, 0, 0);
    }

    /**
     * Arguments interleave as startX, endX, startY, endY, not as the X and Y of each corner.
     */
    public Range2d(int startX, int endX, int startY, int endY) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Range2d) {
                Range2d range2d = (Range2d) obj;
                if (this.startX == range2d.startX && this.endX == range2d.endX && this.startY == range2d.startY && this.endY == range2d.endY) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the fields in equals order with factor 31, wrapping on overflow; e.g. (1,2,3,4)
        // gives ((1*31+2)*31+3)*31+4 = 31810.
        return (((((this.startX * 31) + this.endX) * 31) + this.startY) * 31) + this.endY;
    }

    public String toString() {
        return "Range2d(startX=" + this.startX + ", endX=" + this.endX + ", startY=" + this.startY + ", endY=" + this.endY + ")";
    }
}
