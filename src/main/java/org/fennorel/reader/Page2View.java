/*
 * Pager that decides, on each move, whether its parent may take over the gesture, based on whether
 * it shows the first or last page and on the drag direction. DOWN locks the parent out and UP
 * frees it, and both reset lastX and the direction flags. MOVE on the first page keeps the parent
 * locked once the finger moves left, and on the last page once it moves right. Every event still
 * goes to the pager and is reported as consumed.
 */
package org.fennorel.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class Page2View extends ViewPager {
    public boolean dragPastEnd;
    public boolean dragPastStart;
    public float lastX;

    // At the first or last page, swipes beyond the edge are handed back to the parent
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.lastX = event.getX();
                dragPastEnd = false;
                dragPastStart = false;
                break;
            case 1:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                lastX = event.getX();
                dragPastEnd = false;
                dragPastStart = false;
                break;
            case 2:
                // lastX is updated only in the locking branch, so later moves are compared with
                // the press point or the last locking move. Once a flag is set it holds the lock
                // until DOWN or UP resets it.
                if (this.getCurrentItem() == 0) {
                    if (this.lastX > event.getX() || this.dragPastStart) {
                        this.dragPastStart = true;
                        this.lastX = event.getX();
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                } else if (this.getCurrentItem() == this.getAdapter().getCount() - 1) {
                    if (this.lastX < event.getX() || this.dragPastEnd) {
                        this.dragPastEnd = true;
                        this.lastX = event.getX();
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                } else {
                    break;
                }
        }
        super.onTouchEvent(event);
        return true;
    }

    public Page2View(final Context context) {
        super(context);
        this.dragPastStart = false;
        this.dragPastEnd = false;
    }

    public Page2View(final Context context, final AttributeSet set) {
        super(context, set);
        this.dragPastStart = false;
        this.dragPastEnd = false;
    }
}
