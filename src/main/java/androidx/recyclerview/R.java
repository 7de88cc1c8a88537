package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int fastScrollEnabled = 2130837619;
        public static final int fastScrollHorizontalThumbDrawable = 2130837620;
        public static final int fastScrollHorizontalTrackDrawable = 2130837621;
        public static final int fastScrollVerticalThumbDrawable = 2130837622;
        public static final int fastScrollVerticalTrackDrawable = 2130837623;
        public static final int layoutManager = 2130837656;
        public static final int recyclerViewStyle = 2130837709;
        public static final int reverseLayout = 2130837710;
        public static final int spanCount = 2130837723;
        public static final int stackFromEnd = 2130837729;

        private attr() {}
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131034203;
        public static final int fastscroll_margin = 2131034204;
        public static final int fastscroll_minimum_range = 2131034205;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034215;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131034216;
        public static final int item_touch_helper_swipe_escape_velocity = 2131034217;

        private dimen() {}
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131165373;

        private id() {}
    }

    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130837619, 2130837620,
                2130837621, 2130837622, 2130837623, 2130837656, 2130837710, 2130837723, 2130837729};

        private styleable() {}
    }
}
