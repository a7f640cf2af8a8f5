/*
 * Shared LayoutSize constants in unscaled units, each applied through LayoutSize.apply with a
 * scale the caller supplies. Each entry gives width and height, optionally followed by text size
 * and top, bottom, left and right margins, and a zero size leaves that dimension as laid out.
 */
package com.renvetro.audio.view.util;

/**
 * Standard View sizes.
 */
public final class ViewSizes {

    public static final LayoutSize Base = new LayoutSize(
            720, 1225);

    public static final LayoutSize TopLogo = new LayoutSize(
             600, 285, 0, 151, 44, 0, 0);

    public static final LayoutSize DeviceListBase = new LayoutSize(
             652, 380);

    public static final LayoutSize DeviceList = new LayoutSize(
            636, 364, 0, 8, 0, 0, 0);

    /**
     * TipsText sets text size 38, so it must only be applied to a TextView; at scale 0.5 its 660
     * by 248 box becomes 330 by 124, with text size 19 and top margin 33.
     */
    public static final LayoutSize TipsText = new LayoutSize(
            660, 248, 38, 66, 0, 0, 0);

    public static final LayoutSize DeviceRow = new LayoutSize(
            636, 108, 0, 0, 0, 0, 0);

    /**
     * Height 0 keeps the laid-out height, so only width 552 and text size 27 are applied.
     */
    public static final LayoutSize DeviceText = new LayoutSize(
            552, 0, 27, 0, 0, 0, 0);

    /**
     * Only the left and right margins are non-zero, but apply still writes 0 into the top and
     * bottom margins.
     */
    public static final LayoutSize DeviceProgress = new LayoutSize(
            48, 48, 0, 0, 0, 10, 10);

    public static final LayoutSize PowerButton = new LayoutSize(
            130, 160, 0, 0, 0, 0, 0);

    public static final LayoutSize PowerFrame = new LayoutSize(
            130, 160, 0, 22, 0, 24, 0);

    /**
     * All zeros, so apply writes the params back unchanged.
     */
    public static final LayoutSize empty = new LayoutSize(
            0, 0, 0, 0, 0, 0, 0);

    public static final LayoutSize spacer = new LayoutSize(
            0, 58, 0, 0, 0, 0, 0);

    public static final LayoutSize SoundMode = new LayoutSize(
            320, 46, 30, 6, 4, 8, 0);

    public static final LayoutSize Arrow = new LayoutSize(
                36, 36, 0, 8, 4, 8, 0);

    public static final LayoutSize VolumeBarFrame = new LayoutSize(
             188, 36, 0, 17, 0, 0, 2);

    public static final LayoutSize VolumeBar = new LayoutSize(
            188, 36, 0, 0, 0, 0, 0);

    /**
     * Only a width is set here and in VolumeBarOffset; the height and margins stay as laid out.
     */
    public static final LayoutSize VolumeBarLength = new LayoutSize(
             176, 0, 0, 0, 0, 0, 0);

    public static final LayoutSize VolumeBarOffset = new LayoutSize(
            6, 0, 0, 0, 0, 0, 0);

    public static final LayoutSize icon_medium = new LayoutSize(
            36, 36, 0, 17, 0, 0, 0);

    public static final LayoutSize DeviceName = new LayoutSize(
            320, 46, 30, 12, 0, 8, 0);

    public static final LayoutSize SourceName = new LayoutSize(
            544, 70, 56, 5, 2, 8, 0);

    public static final LayoutSize DisplayArea = new LayoutSize(
                0, 190);

    public static final LayoutSize PanelButton = new LayoutSize(
            180, 205);

    public static final LayoutSize MuteFrame = new LayoutSize(
            42, 42, 0, 117, 0, 0, 0);

    public static final LayoutSize DeviceFrame = new LayoutSize(
                288, 141);

    public static final LayoutSize VolDownButton = new LayoutSize(
            338, 200, 0, 0, 0, 0, 0);

    public static final LayoutSize VolUpButton = new LayoutSize(
            338, 200, 0, 0, 0, 0, 0);

} // end class ViewSizes
