// Stand-in for VerticalTabLayout's ITabView (q.rorbin, not served by any registry): what a tab
// shows.
package com.view.verticaltablayout.widget;

public interface ITabView {
    class TabIcon {}

    class TabBadge {
        int number;

        public static class Builder {
            private final TabBadge badge = new TabBadge();

            public Builder setBadgeNumber(int number) {
                badge.number = number;
                return this;
            }

            public TabBadge build() { return badge; }
        }
    }

    class TabTitle {
        int colorSelected = 0xFFF44336;
        int colorNormal = 0xFF757575;
        int textSize = 16;
        String content = "";

        public static class Builder {
            protected final TabTitle title;

            public Builder() { this(new TabTitle()); }

            protected Builder(TabTitle title) { this.title = title; }

            public Builder setContent(String content) {
                title.content = content;
                return this;
            }

            public Builder setTextColor(int selected, int normal) {
                title.colorSelected = selected;
                title.colorNormal = normal;
                return this;
            }

            public Builder setTextSize(int sp) {
                title.textSize = sp;
                return this;
            }

            public TabTitle build() { return title; }
        }
    }
}
