/*
 * Adds spacing around RecyclerView items and can paint that spacing with a Drawable, a Paint, or
 * both. getItemOffsets reserves the gaps. onDraw then paints bands into them, and the routine it
 * uses depends on the layout manager: full-width bands between rows for vertical lists,
 * full-height bands for horizontal lists, and one of two grid routines chosen by mode. Every
 * routine reads the public fields, and callers may set these after construction. When divider and
 * paint are both null, the gaps are still reserved but nothing is painted.
 */
package org.fennorel.cm.v.k;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Used both as the inset on each item side and as the thickness of every painted band.
     */
    public int spacing; // 分割线的尺寸
    /**
     * Optional. When non-null, it is given each band's bounds and drawn. If both this and paint
     * are set, every band is painted twice.
     */
    public Drawable divider; // 分割线的绘图
    /**
     * Optional. When non-null, each band is filled with drawRect using it.
     */
    public Paint paint; // 分割线的画笔
    /**
     * In onDraw, 0 selects drawGridLeading and any other value selects drawGridAll. It is read
     * only for grid layouts.
     */
    public int mode = 0; // 分割线模式
    public int cachedIndex = -1;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        // GridLayoutManager extends LinearLayoutManager, so it is excluded here to send grids to
        // the four-sided branch.
        if (parent.getLayoutManager() instanceof LinearLayoutManager &&
                !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Vertical lists get spacing above and below each item, so neighbours end up 2 ×
                // spacing apart, e.g. 20 px for spacing 10.
                outRect.set(0, spacing, 0, spacing);
            } else {
                outRect.set(spacing, 0, spacing, 0);
            }
        } else {
            // Grids and any non-linear manager get spacing on all four sides.
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (parent.getLayoutManager() instanceof LinearLayoutManager &&
                !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // A vertical list stacks rows, so the separators are horizontal bands under each
                // child.
                drawHorizontal(c, parent);
            } else {
                drawVertical(c, parent);
            }
        } else if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // Both grid draw methods cast to GridLayoutManager; other managers get no bands.
            if (mode == 0) {
                drawGridLeading(c, parent);
            } else {
                drawGridAll(c, parent);
            }
        }
    }



    // 不处理首行上部和左部
    public final void drawGridLeading(Canvas c, RecyclerView parent) {
        // onDraw calls this only with a GridLayoutManager. A direct call with any other manager
        // throws ClassCastException.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int itemCount = parent.getChildCount();
        // Children with an index below noParent get a bottom band. Example: span 3 with 10
        // attached children gives 10/3 − 1 = 2 lines, so noParent = 6; children 0–5 get bands and
        // 6–9 do not.
        int parentLine = parent.getChildCount() / gridLayoutManager.getSpanCount() - 1;
        if (parentLine < 1) {
            parentLine = 1;
        }
        int noParent = parentLine * gridLayoutManager.getSpanCount();
        // With fewer children than spans, e.g. 2 children with span 3, parentLine was raised to 1
        // (noParent 3). This caps noParent at 2 so every child gets a band.
        if (parent.getChildCount() < gridLayoutManager.getSpanCount()) {
            noParent = parent.getChildCount();
        }
        // Index of the last column in the current row. The child there gets no right-hand band,
        // and the marker then advances by one span (2, 5, 8 for span 3).
        int noChild = gridLayoutManager.getSpanCount() - 1;
        // i counts currently attached children, not adapter positions, so rows and columns are
        // counted from the first laid-out child.
        for (int i = 0; i < itemCount; i++) {
            android.view.View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (i < noParent) {
                // 画横向间隔
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + spacing;
                // The band's x-range grows with the column. For margin 0, spacing 10 and width
                // 100, column 1 gives left (0+10)×2 = 20 and right 20 + 100×2 + 10 = 230.
                int left = (params.leftMargin + spacing) * (i % gridLayoutManager.getSpanCount() + 1);
                int right = left + child.getMeasuredWidth() * (i % gridLayoutManager.getSpanCount() + 1)
                        + spacing * (i % gridLayoutManager.getSpanCount());

                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
            // 画竖向间隔
            if (i != noChild) {
                // The vertical extent grows with the row. For margin 0, spacing 10 and height 100,
                // row 1 gives top 20 and bottom 110×2 + 10 = 230.
                int top = (params.topMargin + spacing) * (i / gridLayoutManager.getSpanCount() + 1);
                int bottom = (child.getMeasuredHeight() + spacing) * (i / gridLayoutManager.getSpanCount() + 1)
                        + spacing;
                int left = child.getRight() + params.rightMargin;
                int right = left + spacing;

                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            } else {
                // Skips this child's band and moves the marker to the last column of the next row.
                noChild = noChild + gridLayoutManager.getSpanCount();
            }
        }
    }

    // 相比 drawGridLeading ，这个函数把首行上部和首列左部也画上了间隔线
    public final void drawGridAll(Canvas c, RecyclerView parent) {
        // Same cast precondition as drawGridLeading.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int itemCount = parent.getChildCount();
        int top, bottom, left, right, width;
        // Holds the span count. i % noParent gives the column, and i < noParent marks the first
        // row.
        int noParent = gridLayoutManager.getSpanCount();



        // 遍历子视图
        for (int i = 0; i < itemCount; i++) {
            android.view.View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // 当前的分割线应该是水平的
            top = child.getBottom() + params.bottomMargin;
            bottom = top + spacing;
            // Unlike drawGridLeading, the start adds the child's left padding and is not scaled by
            // column; only the width grows with the column.
            left = params.leftMargin + child.getPaddingLeft() + spacing;
            width = child.getMeasuredWidth() * (i % noParent + 1) + spacing * (i % noParent);
            right = left + width;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

            // 当前的分割线应该是垂直的
            top = (params.topMargin + spacing) * (i / gridLayoutManager.getSpanCount() + 1);
            bottom = (child.getMeasuredHeight() + spacing) * (i / gridLayoutManager.getSpanCount() + 1)
                    + spacing;
            left = child.getRight() + params.rightMargin;
            right = left + spacing;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

            // 是首行的，当前分割线还应该是水平的
            if (i < noParent) {
                top = child.getTop() + params.topMargin;
                bottom = top + spacing;
                left = (params.leftMargin + spacing) * (i + 1);
                width = child.getMeasuredWidth() * (i + 1) + spacing * (i);
                right = left + width;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }

            // 是首列的，当前的分割线还应该是垂直的
            if (i % noParent == 0) {
                top = (params.topMargin + spacing) * (i / gridLayoutManager.getSpanCount() + 1);
                bottom = (child.getMeasuredHeight() + spacing) * (i / gridLayoutManager.getSpanCount() + 1)
                        + spacing;
                left = child.getLeft() + params.leftMargin;
                right = left + spacing;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }

    // 绘制水平面上的分割线
    public final void drawHorizontal(Canvas c, RecyclerView parent) {
        // Bands span the list's width inside its padding. One is drawn below every attached child,
        // the last included.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        //遍历子view
        for (int i = 0; i < childCount; i++) {
            android.view.View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    // 绘制竖直面上的分割线
    public final void drawVertical(Canvas c, RecyclerView parent) {
        // Bands span the list's height inside its padding, one to the right of every attached
        // child.
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        // 遍历子view
        for (int i = 0; i < childCount; i++) {
            android.view.View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + spacing;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
