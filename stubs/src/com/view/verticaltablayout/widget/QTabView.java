// Stand-in for VerticalTabLayout's QTabView (q.rorbin, not served by any registry): the tab the
// layout and the app make.
package com.view.verticaltablayout.widget;

import android.content.Context;

public class QTabView extends TabView {
    public QTabView(Context context) { super(context); }
}
