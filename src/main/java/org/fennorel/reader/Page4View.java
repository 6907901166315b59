/*
 * Pager that turns a drag into either a page swipe or a hand-off to its parent, and a short tap
 * into a click callback. onInterceptTouchEvent refreshes curPosition and lastPosition on every
 * call and takes single-finger touches outside the top band. onTouchEvent then uses those
 * positions, plus the first horizontal step of the gesture, to decide on each move whether the
 * parent may intercept. Setting disabled makes the view neither intercept nor consume touches.
 */
package org.fennorel.reader;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import unnamed.ViewPagerHelper;

public final class Page4View extends ViewPager {
     /**
      * First non-zero horizontal step of the current gesture; 0 means no movement yet, and each
      * DOWN resets it.
      */
     public float firstX;
     /**
      * X of the DOWN event, used only for the click test on release.
      */
     public float lastX;
     /**
      * X of the previous event, so that each step is measured from the last move.
      */
     public float oldX;
     public boolean requestDisallow;
     public boolean disabled;
     public int curPosition;
     public int lastPosition;
     public List<Integer> touchSize;
     public Function1<? super MotionEvent, Unit> clickAction;
     public Map<Integer, View> views;
     /**
      * Height of the top band in view pixels; touches with a smaller y are never intercepted.
      */
     public int redXArea;

     public boolean onInterceptTouchEvent( MotionEvent event) {
          Intrinsics.checkNotNullParameter(event, "event");
          PagerAdapter adapter = this.getAdapter();
          // With no adapter the last position is 0, so page 0 counts as both the first and the
          // last page.
          this.lastPosition = adapter != null ? adapter.getCount() - 1 : 0;
          this.curPosition = this.getCurrentItem();
        // Touches above the reserved top area and multi-touch gestures are not intercepted
        return !(this.redXArea > event.getY()) && event.getPointerCount() <= 1 && !this.disabled;

        }

     public boolean onTouchEvent( MotionEvent event) {
          Intrinsics.checkNotNullParameter(event, "event");
          if (this.disabled) {
               return false;
          } else {
               // Action 0 is ACTION_DOWN. The parent is locked out unless the current page is the
               // last one, where it may take the gesture from the start.
               if (event.getAction() == 0) {
                    this.oldX = event.getX();
                    this.lastX = event.getX();
                    this.firstX = 0.0F;
                    this.requestDisallow = true;
                    if (this.curPosition == this.lastPosition) {
                         this.requestDisallow = false;
                    }

                    this.getParent().requestDisallowInterceptTouchEvent(this.requestDisallow);
               }

               if (event.getAction() == 2) {
                    float x = event.getX();
                    this.requestDisallow = true;
                    // The direction of the first movement decides whether the parent may take over
                    if (this.firstX == (float)0) {
                         if (x != this.oldX) {
                              this.firstX = x - this.oldX;
                         }

                         // On the last page, a first step to the left goes straight to the pager
                         // with the parent allowed to intercept; for example, DOWN at x 300 then
                         // MOVE to 280 gives firstX −20. An IllegalArgumentException thrown by the
                         // pager is swallowed and the event is reported as unconsumed.
                         if (this.curPosition == this.lastPosition && this.firstX < (float)0) {
                              this.getParent().requestDisallowInterceptTouchEvent(false);

                              boolean handled;
                              try {
                                   handled = super.onTouchEvent(event);
                              } catch (IllegalArgumentException e) {
                                   return false;
                              }

                              return handled;
                         }
                    }

                    // Outside that case, the parent is released only on page 0 when the first step
                    // was to the right; every other move keeps it locked out. oldX advances on
                    // every branch.
                    if (this.curPosition != this.lastPosition || this.firstX >= (float)0) {
                         if (this.curPosition != 0 || this.firstX <= (float)0) {
                              this.getParent().requestDisallowInterceptTouchEvent(true);
                              this.oldX = x;
                         } else {
                              this.getParent().requestDisallowInterceptTouchEvent(false);
                              this.oldX = x;
                         }
                    } else {
                         this.getParent().requestDisallowInterceptTouchEvent(false);
                         this.oldX = x;
                    }
               }

               // A release close to the press position counts as a click
               if (event.getAction() == 1 && (float)10 > Math.abs(this.lastX - event.getX())) {
                    // The threshold is 10 pixels in x only, measured against the DOWN x: DOWN at
                    // 100 and UP at 108 is a click. That UP never reaches the pager, and it is
                    // still consumed when clickAction is null.
                    Function1<? super MotionEvent, Unit> action = this.clickAction;
                    if (action != null) {
                         action.invoke(event);
                    }

                    return true;
               }

               // Every other event goes to the pager, and an IllegalArgumentException from it is
               // treated as not consumed.
               try {
                    return super.onTouchEvent(event);
               } catch (IllegalArgumentException e) {
                    return false;
               }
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

     public float getFirst() {
          return this.firstX;
     }

     public int getLastPostion() {
          return this.lastPosition;
     }

     public float getLastX() {
          return this.lastX;
     }

     public float getOldx() {
          return this.oldX;
     }

     public int getRedXarea() {
          return this.redXArea;
     }

     public List<Integer > getTouchSize() {
          return this.touchSize;
     }

     /**
      * Unlike setOnClickAction, this accepts null, which leaves clicks consumed but with no
      * callback.
      */
     public void setClickaction( Function1<? super MotionEvent, Unit> clickAction) {
          this.clickAction = clickAction;
     }

     public void setCurPostion(int curPosition) {
          this.curPosition = curPosition;
     }

     public void setDisabled(boolean disabled) {
          this.disabled = disabled;
     }

     public void setFirst(float firstX) {
          this.firstX = firstX;
     }

     public void setLastPostion(int lastPosition) {
          this.lastPosition = lastPosition;
     }

     public void setLastX(float lastX) {
          this.lastX = lastX;
     }

     public void setOldx(float oldX) {
          this.oldX = oldX;
     }

     public final void setOnClickAction(Function1<? super MotionEvent, Unit> fn) {
          Intrinsics.checkNotNullParameter(fn, "fn");
          this.clickAction = fn;
     }

     public final void setRedXarea(int redXArea) {
          this.redXArea = redXArea;
     }

     public void setRequestDit(boolean requestDisallow) {
          this.requestDisallow = requestDisallow;
     }

     public void setTouchSize( List<Integer> touchSize) {
          Intrinsics.checkNotNullParameter(touchSize, "<set-?>");
          this.touchSize = touchSize;
     }

     public Page4View( Context ctx) {
          super(ctx);
          Intrinsics.checkNotNullParameter(ctx, "ctx");
          this.requestDisallow = true;
          this.touchSize = CollectionsKt.emptyList();
          this.views = new LinkedHashMap<>();
          ViewPagerHelper.INSTANCE.configure(this);
     }
}
