/*
 * Pager that intercepts every touch while enabled and handles it itself, deciding on each move
 * whether its parent may take over. A tap that does not move becomes a click callback. DOWN
 * refreshes the page positions and resets the gesture state. MOVE compares both the current step
 * and the gesture's first step with the page position. An UP at exactly the press point runs
 * clickAction instead of reaching the pager.
 */
package org.fennorel.reader;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import unnamed.ViewPagerHelper;

public final class PageView extends ViewPager {
     public float oldX;
     /**
      * First non-zero horizontal step of the gesture; it stays 0 until the finger moves.
      */
     public float first;

     public boolean requestDisallow;
     public boolean disabled;
     public int lastPosition;
     public int curPosition;
     /**
      * Press point of the current gesture, updated in place on each DOWN.
      */
     public PointF downP;
     public Function1<? super MotionEvent, Unit> clickAction;
     public Map<Integer, View> views;

     public boolean onInterceptTouchEvent( MotionEvent event) {
          Intrinsics.checkNotNullParameter(event, "event");
        // Returning true for every event means child views never receive touches while enabled.
        // When disabled they receive them, and this view then reports touches as unconsumed.
        return !disabled;
        }

     public boolean onTouchEvent( MotionEvent event) {
          Intrinsics.checkNotNullParameter(event, "event");
          boolean isClick = false;
          boolean result;
          if (this.disabled) {
               return false;
          } else {
               float x;
               if (event.getAction() == 0) {
                    this.downP.x=event.getX();
                    this.downP.y=event.getY();
                    this.oldX = this.downP.x;
                    this.first = 0.0F;
                    PagerAdapter adapter = this.getAdapter();
                    // With no adapter lastPosition is 0, so page 0 is both first and last. On the
                    // last page the parent is free to intercept from the press onwards.
                    this.lastPosition = adapter != null ? adapter.getCount() - 1 : 0;
                    this.curPosition = this.getCurrentItem();
                    this.requestDisallow = true;
                    if (this.curPosition == this.lastPosition) {
                         this.requestDisallow = false;
                    }

                    this.getParent().requestDisallowInterceptTouchEvent(this.requestDisallow);
               }

               if (event.getAction() == 2) {
                    x = event.getX();
                    // Only the first non-zero step is kept, so later direction changes do not
                    // alter first.
                    if (this.first == (float)0 && Math.abs(x - this.oldX) > (float)0) {
                         this.first = x - this.oldX;
                    }

                    // Swiping past the first or last page hands the gesture to the parent
                    boolean releaseToParent;
                    label54: {
                         // Release needs both the current step and the first step to point past
                         // the edge: leftward on the last page, rightward on page 0. For example,
                         // on the last page DOWN at 300 and MOVE to 290 makes both −10 and frees
                         // the parent; a following MOVE to 295 is a rightward step and locks it
                         // out again.
                         if (this.curPosition == this.lastPosition) {
                              if (x - this.oldX < (float)0 && this.first < (float)0) {
                                   releaseToParent = true;
                                   break label54;
                              }
                         }

                         if (this.curPosition == 0 && x - this.oldX > (float)0 && this.first > (float)0) {
                              releaseToParent = true;
                              break label54;
                         }

                         releaseToParent = false;
                    }

                    if (releaseToParent) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                         this.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // oldX tracks the previous move, so each step is measured from the last event
                    // rather than from the press.
                    this.oldX = x;
               }

               // Both x and y must equal the press point exactly. Such an UP is consumed by the
               // click path and never reaches the pager, even when clickAction is null.
               if (event.getAction() == 1 && this.downP.x == event.getX() && this.downP.y == event.getY()) {
                    isClick = true;
               }

               if (isClick) {
                    Function1<? super MotionEvent, Unit> action = this.clickAction;
                    if (action != null) {
                         action.invoke(event);
                    }

                    result = true;
               } else {
                    result = super.onTouchEvent(event);
               }

               return result;
          }
     }

     public Function1<MotionEvent, Unit> getClickaction() {
          return (Function1<MotionEvent, Unit>) this.clickAction;
     }

     public int getCurPostion() {
          return this.curPosition;
     }

     public boolean getDisabled() {
          return this.disabled;
     }

     public PointF getDownP() {
          return this.downP;
     }

     public float getFirst() {
          return this.first;
     }

     public int getLastPostion() {
          return this.lastPosition;
     }



    public float getOldx() {
          return this.oldX;
     }

     public void setClickaction( Function1<? super MotionEvent, Unit> clickAction) {
          this.clickAction = clickAction;
     }

     public void setCurPostion(int curPosition) {
          this.curPosition = curPosition;
     }

     public void setDisabled(boolean disabled) {
          this.disabled = disabled;
     }

     /**
      * Replaces the press point object; null is rejected.
      */
     public void setDownP( PointF downP) {
          Intrinsics.checkNotNullParameter(downP, "<set-?>");
          this.downP = downP;
     }

     public void setFirst(float first) {
          this.first = first;
     }

     public void setLastPostion(int lastPosition) {
          this.lastPosition = lastPosition;
     }

     public void setOldx(float oldX) {
          this.oldX = oldX;
     }

     public final void setOnClickAction(Function1<? super MotionEvent, Unit> fn) {
          Intrinsics.checkNotNullParameter(fn, "fn");
          this.clickAction = fn;
     }

     public void setRequestDit(boolean requestDisallow) {
          this.requestDisallow = requestDisallow;
     }

     public PageView( Context ctx) {
          super(ctx);
          Intrinsics.checkNotNullParameter(ctx, "ctx");
          this.requestDisallow = true;
          this.downP = new PointF();
          this.views = new LinkedHashMap<>();
          ViewPagerHelper.INSTANCE.configure(this);
     }
}
