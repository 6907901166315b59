// Stand-in for VerticalTabLayout's ITabView (q.rorbin, not served by any registry) under the short
// names of this app's copy: b is the badge (builder a_2: r = number, q = build), c the icon.
package com.view.verticaltablayout.widget;

public interface a {
    class b extends ITabView.TabBadge {
        public static class a_2 {
            private final b badge = new b();

            public a_2 r(int number) {
                badge.number = number;
                return this;
            }

            public b q() { return badge; }
        }
    }

    class c extends ITabView.TabIcon {}
}
