package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968873;
        public static final int keylines = 2130969180;
        public static final int layout_anchor = 2130969191;
        public static final int layout_anchorGravity = 2130969192;
        public static final int layout_behavior = 2130969193;
        public static final int layout_dodgeInsetEdges = 2130969238;
        public static final int layout_insetEdge = 2130969247;
        public static final int layout_keyline = 2130969248;
        public static final int statusBarBackground = 2130969528;

        private attr() {}
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2131821633;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{2130969180, 2130969528};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130969191, 2130969192, 2130969193, 2130969238, 2130969247, 2130969248};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {}
    }

    public static final class id {
        public static final int bottom = 2131296361;
        public static final int end = 2131296469;
        public static final int left = 2131296570;
        public static final int none = 2131296675;
        public static final int right = 2131296727;
        public static final int start = 2131296794;
        public static final int top = 2131296866;

        private id() {}
    }
}
