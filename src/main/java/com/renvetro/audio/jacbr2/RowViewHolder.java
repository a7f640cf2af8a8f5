/*
 * Caches the views of one device-list row so that a recycled row skips findViewById lookups.
 */
package com.renvetro.audio.jacbr2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class RowViewHolder {
    ImageView background;
    TextView label;
    View layout;
    ProgressBar progressBar;
}
