package com.renvetro.audio.jacbr2;

public final class CustomButtonAttrs {
    public static final int[] CustomButton = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
    public static final int CustomButton_checked_image = 6;
    public static final int CustomButton_color = 1;
    public static final int CustomButton_color_pressed = 2;
    public static final int CustomButton_norm_image = 4;
    public static final int CustomButton_press_image = 5;
    public static final int CustomButton_size = 3;
    public static final int CustomButton_text = 0;
}
