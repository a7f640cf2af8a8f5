package com.renvetro.audio.jacbr2;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holder class for recycled view of preference item.
 */
final class SettingViewHolder {

    /**
     * Each field is filled once when the row is inflated and reused through the view's tag.
     */
    TextView titleText;
    TextView mainText;
    TextView subText;
    CheckBox checkBox;

}
