/*
 * Caches one list row's title, subtitle and icon views for AppListAdapter.
 */
package com.renvetro.audio.bluetooth.timing;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
