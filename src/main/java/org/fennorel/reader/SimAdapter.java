/*
 * Empty pager adapter that reports zero pages and never matches a view to a page object.
 */
package org.fennorel.reader;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class SimAdapter extends PagerAdapter {
    public int getCount() {
        return 0;
    }

    public boolean isViewFromObject(View view, Object object) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(object, "object");
        return false;
    }
}
