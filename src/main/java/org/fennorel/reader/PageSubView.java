/*
 * Pager that lets its parent take over according to drag direction and page, using raw screen
 * x-coordinates for every comparison. Each call to onInterceptTouchEvent resets the hand-off, then
 * marks the gesture as skipEvent (pass through with the parent free) or onlyWatchClick (watch for
 * a click with the parent locked out). onTouchEvent reads those flags and records lastX on DOWN.
 * It then chooses the parent lock per move and fires clickAction when a release lands at exactly
 * the recorded x.
 */
package org.fennorel.reader;

import android.content.Context;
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

public final class PageSubView extends ViewPager {
     public Function1<? super MotionEvent, Unit> clickAction;
     public int curPosition;
     public boolean disabled;
     public int lastPosition;
     public float lastX;
     public boolean onlyWatchClick;
     public boolean skipEvent;
     public Map<Integer, View> views;

     public boolean onInterceptTouchEvent( MotionEvent event) {
          Intrinsics.checkNotNullParameter(event, "event");
          if (disabled) {
               return false;
          }

          // Each call starts from no skip, parent free and not click-only; the branches below then
          // set what this event needs.
          this.skipEvent = false;
          this.getParent().requestDisallowInterceptTouchEvent(false);
          this.onlyWatchClick = false;
          // Action 0 is ACTION_DOWN. With one page (lastPosition 0) the touch is left to children.
          // On page 0 it is intercepted with both flags false, so the parent stays free. On any
          // later page, or with no adapter, it falls through to the click-only path below.
          if (event.getAction() == 0) {
               this.lastX = event.getRawX();
               PagerAdapter adapter = this.getAdapter();
               if (adapter != null) {
                    this.lastPosition = adapter.getCount() - 1;
                    this.curPosition = this.getCurrentItem();
                    if (this.lastPosition == 0) {
                         return false;
                    }

                    if (this.curPosition == 0) {
                         return true;
                    }
               }
          } else if (event.getAction() == 2) {
               // Leftward drags are left to the parent for the rest of the gesture
               if (this.lastX >= event.getRawX()) {
                    // lastX is not updated on moves, so this compares with the press point, and a
                    // move with no x change also lands here.
                    this.skipEvent = true;
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
               }

               // A rightward drag on the last page is intercepted for normal paging, with the
               // parent locked out.
               if (this.curPosition == this.lastPosition) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
               }
          }

          // Remaining cases are intercepted as click-only with the parent locked out. These
          // include a rightward drag on the first or a middle page, and any UP or CANCEL that
          // reaches here.
          this.onlyWatchClick = true;
          this.getParent().requestDisallowInterceptTouchEvent(true);
          return true;
     }

     public boolean onTouchEvent( MotionEvent event) {
          Intrinsics.checkNotNullParameter(event, "event");
          boolean result = this.disabled;
          int clickMatched = 0;
          boolean disallowIntercept = true;
          if (result) {
               return false;
          } else {
               boolean unmoved;
               // A skipped gesture goes straight to the pager with the parent free to intercept.
               if (this.skipEvent) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    result = super.onTouchEvent(event);
               } else {
                    if (event.getAction() == 0) {
                         this.lastX = event.getRawX();
                    }

                    this.skipEvent = false;
                    // In click-only mode, any event that is not a click takes the common tail
                    // below: parent locked out and the event passed to the pager.
                    if (this.onlyWatchClick) {
                         // A click needs the UP raw x to equal the recorded x exactly, so any
                         // horizontal movement at all rules it out; y is not checked.
                         if (event.getAction() == 1 && this.getLastX() == event.getRawX()) {
                              clickMatched = 1;
                         }

                         Boolean clicked;
                         if (clickMatched != 0) {
                              Function1<MotionEvent, Unit> action = this.getClickaction();
                              if (action != null) {
                                   action.invoke(event);
                              }

                              clicked = true;
                         } else {
                              clicked = null;
                         }

                         if (clicked != null) {
                              return true;
                         }
                    } else {
                         if (event.getAction() == 2) {
                              // A move with no x change goes to the pager without touching the
                              // parent lock.
                              if (this.lastX == event.getRawX()) {
                                   unmoved = true;
                              } else {
                                   unmoved = false;
                              }

                              if (unmoved) {
                                   return super.onTouchEvent(event);
                              }

                              // Here the move is strictly left. Moving left frees the parent
                              // except on page 0, and moving right frees it only on page 0. For
                              // example, page 0 with DOWN at 200 and MOVE to 230 frees the parent,
                              // and page 2 with MOVE to 170 does too.
                              if (this.lastX >= event.getRawX()) {
                                   if (this.curPosition != 0) {
                                        disallowIntercept = false;
                                   } else {
                                        disallowIntercept = true;
                                   }
                              } else if (this.curPosition == 0) {
                                   disallowIntercept = false;
                              } else {
                                   disallowIntercept = true;
                              }
                         } else {
                              disallowIntercept = true;
                         }

                         Boolean clicked = null;
                         if (event.getAction() == 1 && this.getLastX() == event.getRawX()) {
                              clickMatched = 1;
                         }

                         if (clickMatched != 0) {
                              Function1<MotionEvent, Unit> action = this.getClickaction();
                              if (action != null) {
                                   action.invoke(event);
                              }

                              clicked = true;
                         }

                         if (clicked != null) {
                              return true;
                         }
                    }

                    // A click returns earlier, so only non-click events reach this lock update and
                    // the pager.
                    this.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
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

     public int getLastPostion() {
          return this.lastPosition;
     }

     public float getLastX() {
          return this.lastX;
     }

     public boolean getOnlyWatchClick() {
          return this.onlyWatchClick;
     }

     public boolean getSkipevent() {
          return this.skipEvent;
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

     public void setLastPostion(int lastPosition) {
          this.lastPosition = lastPosition;
     }

     public void setLastX(float lastX) {
          this.lastX = lastX;
     }

     public final void setOnClickAction(Function1<? super MotionEvent, Unit> fn) {
          Intrinsics.checkNotNullParameter(fn, "fn");
          this.clickAction = fn;
     }

     public void setOnlyWatchClick(boolean onlyWatchClick) {
          this.onlyWatchClick = onlyWatchClick;
     }

     public void setSkipevent(boolean skipEvent) {
          this.skipEvent = skipEvent;
     }

     public PageSubView( Context ctx) {
          super(ctx);
          Intrinsics.checkNotNullParameter(ctx, "ctx");
          this.views = new LinkedHashMap<>();
          ViewPagerHelper.INSTANCE.configure(this);
     }
}
