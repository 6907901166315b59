// Stand-in for VerticalTabLayout's ITabView (q.rorbin, not served by any registry) under the short
// names of this app's copy: b is the badge (builder a_2: r = number, q = build), c the icon, d the
// title (builder a_2, also made by d.a(): f = content, g = colours, h = size, e = build).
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

    class d extends ITabView.TabTitle {
        public static a_2 a() { return new a_2(); }

        public static class a_2 extends ITabView.TabTitle.Builder {
            public a_2() { super(new d()); }

            public a_2 f(String content) {
                setContent(content);
                return this;
            }

            public a_2 g(int selected, int normal) {
                setTextColor(selected, normal);
                return this;
            }

            public a_2 h(int sp) {
                setTextSize(sp);
                return this;
            }

            public d e() { return (d) build(); }
        }
    }
}
