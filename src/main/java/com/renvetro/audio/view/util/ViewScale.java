/*
 * Holds one LayoutSize constant per view of the skin dialog, created once when the class loads and
 * read through static fields.
 */
package com.renvetro.audio.view.util;

/**
 * Sizes of the skin dialog's views.
 */
public final class ViewScale {

    /**
     * The root alone uses the two-argument constructor; every other entry passes seven values.
     */
    public static final LayoutSize SKIN_DIALOG_ROOT = new LayoutSize(
            620, 1100);

    public static final LayoutSize SKIN_DIALOG_TITLE = new LayoutSize(
            400, 44, 30, 49, 0, 0, 0);

    public static final LayoutSize SKIN_DIALOG_GALLERY_BUTTON = new LayoutSize(
            100, 100, 0, 14, 0, 0, 14);

    public static final LayoutSize SKIN_DIALOG_PAGE_ICON = new LayoutSize(
            136, 68, 0, 0, 30, 0, 0);

    /**
     * The previous and next buttons differ only in their last two values, 14 and 0 swapped.
     */
    public static final LayoutSize SKIN_DIALOG_PREV_BUTTON = new LayoutSize(
            170, 100, 0, 0, 14, 14, 0);

    public static final LayoutSize SKIN_DIALOG_NEXT_BUTTON = new LayoutSize(
            170, 100, 0, 0, 14, 0, 14);

    public static final LayoutSize SKIN_DIALOG_TOP_LAYOUT = new LayoutSize(
            0, 0, 0, 55, 10, 0, 0);

    public static final LayoutSize SKIN_DIALOG_BOTTOM_LAYOUT = new LayoutSize(
            0, 0, 0, 10, 56, 0, 0);

    /**
     * Top and bottom buttons hold the same values but are separate instances.
     */
    public static final LayoutSize SKIN_DIALOG_TOP_BUTTON = new LayoutSize(
            260, 370, 0, 0, 0, 10, 10);

    public static final LayoutSize SKIN_DIALOG_BOTTOM_BUTTON = new LayoutSize(
            260, 370, 0, 0, 0, 10, 10);

} // end class ViewScale
