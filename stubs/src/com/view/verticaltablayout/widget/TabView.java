// Stand-in for VerticalTabLayout's TabView (q.rorbin, not served by any registry): one tab, its
// title in the title's colour for the selected or normal state, and its badge number after it.
package com.view.verticaltablayout.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

public class TabView extends TextView implements Checkable {
    private ITabView.TabTitle title = new ITabView.TabTitle();
    private ITabView.TabBadge badge;
    private boolean checked;

    public TabView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad / 2, pad, pad / 2, pad);
        show();
    }

    /** Icons are not drawn. */
    public TabView setIcon(ITabView.TabIcon icon) { return this; }

    public TabView setTitle(ITabView.TabTitle title) {
        if (title != null) this.title = title;
        show();
        return this;
    }

    public TabView setBadge(ITabView.TabBadge badge) {
        this.badge = badge;
        show();
        return this;
    }

    /** A drawable resource; 0 keeps the background. */
    public TabView setBackground(int resId) {
        if (resId != 0) setBackgroundResource(resId);
        return this;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        show();
    }

    @Override
    public boolean isChecked() { return checked; }

    @Override
    public void toggle() { setChecked(!checked); }

    private void show() {
        // The badge number is appended to the title text. The library instead draws the badge as a
        // separate bubble over the tab.
        setText(badge != null && badge.number > 0 ? title.content + " (" + badge.number + ")" : title.content);
        setTextSize(title.textSize);
        setTextColor(checked ? title.colorSelected : title.colorNormal);
    }
}
