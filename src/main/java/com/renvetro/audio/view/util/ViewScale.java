package com.renvetro.audio.view.util;

/**
 * Sizes of the skin dialog's views.
 */
public final class ViewScale {

    public static final LayoutSize SKIN_DIALOG_ROOT = ViewSizes.tallPanel;

    public static final LayoutSize SKIN_DIALOG_TITLE = ViewSizes.listItem;

    public static final LayoutSize SKIN_DIALOG_GALLERY_BUTTON = ViewSizes.switchA;

    public static final LayoutSize SKIN_DIALOG_PAGE_ICON = ViewSizes.badge;

    public static final LayoutSize SKIN_DIALOG_PREV_BUTTON = ViewSizes.tileA;

    public static final LayoutSize SKIN_DIALOG_NEXT_BUTTON = ViewSizes.tileB;

    public static final LayoutSize SKIN_DIALOG_TOP_LAYOUT = ViewSizes.sliderLeft;

    public static final LayoutSize SKIN_DIALOG_BOTTOM_LAYOUT = ViewSizes.sliderRight;

    public static final LayoutSize SKIN_DIALOG_TOP_BUTTON = ViewSizes.pictureA;

    public static final LayoutSize SKIN_DIALOG_BOTTOM_BUTTON = ViewSizes.pictureB;

} // end class ViewScale
