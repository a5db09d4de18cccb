/*
 * Holds fixed int tables, one per widget kind, as static fields of a nested class with no logic of
 * its own; other code reads each table by its field name.
 */
package com.fennelin.locker;

public final class AttrStyleables {

    /**
     * Every array lists its values in ascending order, and several share values: frameAttrs and
     * gridAttrs have five in common, and every value of pullAttrs also appears in viewPagerAttrs.
     */
    public static final class styleable {
        public static final int[] buttonAttrs = new int[]{2130772077};

        public static final int[] dividerAttrs = new int[]{16843071};

        /**
         * Has length zero, so a loop over it does nothing and any index into it throws
         * ArrayIndexOutOfBoundsException.
         */
        public static final int[] emptyAttrs = new int[]{};

        public static final int[] flowIndicatorAttrs = new int[]{
                2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
                2130771973, 2130771974};

        public static final int[] frameAttrs = new int[]{
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

        /**
         * Seventeen entries that mix values below 17 million with values above 2.13 billion; both
         * ranges fit in int, since the largest value is below Integer.MAX_VALUE.
         */
        public static final int[] gridAttrs = new int[]{16842754, 16842766,
                16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375,
                2130772045, 2130772046, 2130772047, 2130772048};

        public static final int[] imageAttrs = new int[]{
                16843039, 16843296, 16843364, 2130772058, 2130772059};

        public static final int[] indicatorAttrs = new int[]{
                2130772039, 2130772040, 2130772041, 2130772042, 2130772043,
                2130772044};

        public static final int[] listAttrs = new int[]{
                16842927, 16843125, 16843126, 16843362, 16843436, 16843437,
                2130772049, 2130772050, 2130772051, 2130772052};

        public static final int[] panelAttrs = new int[]{
                16842970, 2130772024, 2130772025};

        public static final int[] popupAttrs = new int[]{16842931};

        /**
         * Five picks from the viewPagerAttrs run, not consecutive: 2130772006, 2130772010,
         * 2130772011, 2130772015 and 2130772017.
         */
        public static final int[] pullAttrs = new int[]{
                2130772006, 2130772010, 2130772011, 2130772015, 2130772017};

        public static final int[] sliderAttrs = new int[]{2130772074,
                2130772075};

        public static final int[] switchAttrs = new int[]{2130772078,
                2130772079, 2130772080};

        /**
         * The first value also sits inside the viewPagerAttrs run; the other two lie outside it.
         */
        public static final int[] tabAttrs = new int[]{
                2130772014, 2130772053, 2130772054};

        public static final int[] textAttrs = new int[]{
                16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
                16843057, 16843829};

        /**
         * The longest table, nineteen consecutive values from 2130772005 to 2130772023.
         */
        public static final int[] viewPagerAttrs = new int[]{2130772005,
                2130772006, 2130772007, 2130772008, 2130772009, 2130772010,
                2130772011, 2130772012, 2130772013, 2130772014, 2130772015,
                2130772016, 2130772017, 2130772018, 2130772019, 2130772020,
                2130772021, 2130772022, 2130772023};
    }

}
