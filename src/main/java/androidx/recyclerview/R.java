package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130969046;
        public static final int fastScrollHorizontalThumbDrawable = 2130969047;
        public static final int fastScrollHorizontalTrackDrawable = 2130969048;
        public static final int fastScrollVerticalThumbDrawable = 2130969049;
        public static final int fastScrollVerticalTrackDrawable = 2130969050;
        public static final int layoutManager = 2130969282;
        public static final int recyclerViewStyle = 2130969586;
        public static final int reverseLayout = 2130969591;
        public static final int spanCount = 2130969652;
        public static final int stackFromEnd = 2130969663;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165376;
        public static final int fastscroll_margin = 2131165377;
        public static final int fastscroll_minimum_range = 2131165378;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165386;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165387;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165388;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131362165;

        private id() {
        }
    }

    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969282, 2130969591, 2130969652, 2130969663};

        private styleable() {
        }

        // Indices into the RecyclerView attribute array
        static {
            RecyclerView_android_orientation = 0;
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
        }
    }
}
