package com.renvetro.audio.bluetooth.timing;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;

    private AppViewHolder(AppListAdapter adapter) {
    }

    AppViewHolder(AppListAdapter adapter, byte byte0) {
        this(adapter);
    }
}
