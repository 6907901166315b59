// Stand-in for VerticalTabLayout's ITabView (q.rorbin, not served by any registry) under the short
// names of this app's copy: c is the icon.
package com.view.verticaltablayout.widget;

public interface a {
    class c extends ITabView.TabIcon {}
}
