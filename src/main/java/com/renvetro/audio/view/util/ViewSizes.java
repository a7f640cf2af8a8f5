package com.renvetro.audio.view.util;

/**
 * Standard View sizes.
 */
public final class ViewSizes {

    public static final LayoutSize fullScreen = new LayoutSize(
            720, 1225);

    public static final LayoutSize headerBar = new LayoutSize(
             600, 285, 0, 151, 44, 0, 0);

    public static final LayoutSize wideButton = new LayoutSize(
             652, 380);

    public static final LayoutSize footerBar = new LayoutSize(
            636, 364, 0, 8, 0, 0, 0);

    public static final LayoutSize sideMenu = new LayoutSize(
            660, 248, 38, 66, 0, 0, 0);

    public static final LayoutSize listRow = new LayoutSize(
            636, 108, 0, 0, 0, 0, 0);

    public static final LayoutSize divider = new LayoutSize(
            552, 0, 27, 0, 0, 0, 0);

    public static final LayoutSize iconSmall = new LayoutSize(
            48, 48, 0, 0, 0, 10, 10);

    public static final LayoutSize thumbnail = new LayoutSize(
            130, 160, 0, 0, 0, 0, 0);

    public static final LayoutSize thumbnailPadded = new LayoutSize(
            130, 160, 0, 22, 0, 24, 0);

    public static final LayoutSize empty = new LayoutSize(
            0, 0, 0, 0, 0, 0, 0);

    public static final LayoutSize spacer = new LayoutSize(
            0, 58, 0, 0, 0, 0, 0);

    public static final LayoutSize toolbar = new LayoutSize(
            320, 46, 30, 6, 4, 8, 0);

    public static final LayoutSize Arrow = new LayoutSize(
                36, 36, 0, 8, 4, 8, 0);

    public static final LayoutSize dialog_title = new LayoutSize(
             188, 36, 0, 17, 0, 0, 2);

    public static final LayoutSize dialog_body = new LayoutSize(
            188, 36, 0, 0, 0, 0, 0);

    public static final LayoutSize dialog_button = new LayoutSize(
             176, 0, 0, 0, 0, 0, 0);

    public static final LayoutSize dialog_divider = new LayoutSize(
            6, 0, 0, 0, 0, 0, 0);

    public static final LayoutSize icon_medium = new LayoutSize(
            36, 36, 0, 17, 0, 0, 0);

    public static final LayoutSize titleBar = new LayoutSize(
            320, 46, 30, 12, 0, 8, 0);

    public static final LayoutSize banner = new LayoutSize(
            544, 70, 56, 5, 2, 8, 0);

    public static final LayoutSize DisplayArea = new LayoutSize(
                0, 190);

    public static final LayoutSize panel = new LayoutSize(
            180, 205);

    public static final LayoutSize icon_large = new LayoutSize(
            42, 42, 0, 117, 0, 0, 0);

    public static final LayoutSize DeviceFrame = new LayoutSize(
                288, 141);

    public static final LayoutSize cardA = new LayoutSize(
            338, 200, 0, 0, 0, 0, 0);

    public static final LayoutSize cardB = new LayoutSize(
            338, 200, 0, 0, 0, 0, 0);

    public static final LayoutSize tallPanel = new LayoutSize(
            620, 1100);

    public static final LayoutSize listItem = new LayoutSize(
            400, 44, 30, 49, 0, 0, 0);

    public static final LayoutSize switchA = new LayoutSize(
            100, 100, 0, 14, 0, 0, 14);

    public static final LayoutSize sliderLeft = new LayoutSize(
            0, 0, 0, 55, 10, 0, 0);

    public static final LayoutSize sliderRight = new LayoutSize(
            0, 0, 0, 10, 56, 0, 0);

    public static final LayoutSize pictureA = new LayoutSize(
            260, 370, 0, 0, 0, 10, 10);

    public static final LayoutSize pictureB = new LayoutSize(
            260, 370, 0, 0, 0, 10, 10);

    public static final LayoutSize tileA = new LayoutSize(
            170, 100, 0, 0, 14, 14, 0);

    public static final LayoutSize tileB = new LayoutSize(
            170, 100, 0, 0, 14, 0, 14);

    public static final LayoutSize badge = new LayoutSize(
            136, 68, 0, 0, 30, 0, 0);

    // The remote, in units of the 720-wide base

    /** A length in unscaled units. */
    public static final class Length {
        public final int value;

        Length(int value) {
            this.value = value;
        }
    }

    public static final LayoutSize Base = fullScreen;

    public static final LayoutSize PowerFrame = thumbnailPadded;

    public static final LayoutSize PowerButton = thumbnail;

    public static final LayoutSize VolDownButton = cardA;

    public static final LayoutSize VolUpButton = cardB;

    public static final LayoutSize PanelButton = panel;

    public static final LayoutSize DeviceName = titleBar;

    public static final LayoutSize SoundMode = toolbar;

    public static final LayoutSize SourceName = banner;

    public static final LayoutSize MuteFrame = icon_large;

    public static final LayoutSize VolumeBarFrame = dialog_title;

    public static final LayoutSize VolumeBar = dialog_body;

    public static final Length VolumeBarLength = new Length(dialog_button.width);

    public static final Length VolumeBarOffset = new Length(dialog_divider.width);

} // end class ViewSizes
