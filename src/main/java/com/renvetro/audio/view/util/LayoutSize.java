/*
 * Holds one view's size, text size and margins and writes them, scaled, into the view's existing
 * layout params. apply multiplies each value by the caller's scale, rounds it, and handles
 * FrameLayout, LinearLayout and AbsListView params; AbsListView params get size and text size but
 * no margins. Any other params type, a null view or missing params only log a warning. No member
 * changes an instance after construction, so one instance can be applied to many views.
 */
package com.renvetro.audio.view.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * Size, text size and margins of a view, in unscaled units. <br/>
 * A value of 0 leaves the corresponding property unchanged, except that
 * all margins are set once any of them is non-zero.
 */
public final class LayoutSize {

    /**
     * Applied in pixels after scaling; a non-zero value only suits a TextView, because apply casts
     * the view.
     */
    private int textSize = 0;
    private int topMargin = 0;
    private int bottomMargin = 0;
    private int leftMargin = 0;
    private int rightMargin = 0;

    /**
     * Public and final; the other values stay private and have no setters.
     */
    public final int width;

    public final int height;


    /**
     * Size-only form: every other value is zero, so apply changes just width and height.
     */
    public LayoutSize(
            int width, int height) {
        this.width = width;
        this.height = height;

        this.textSize = 0;
        this.topMargin = 0;
        this.bottomMargin = 0;
        this.leftMargin = 0;
        this.rightMargin = 0;
    }

    /**
     * Argument order is width, height, textSize, then top, bottom, left and right margins,
     * matching the ViewSizes entries.
     */
    public LayoutSize(
            int width, int height,
            int textSize,
            int topMargin,
            int bottomMargin,
            int leftMargin,
            int rightMargin) {

        this.width = width;
        this.height = height;

        this.textSize = textSize;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    /**
     * Applies these values, multiplied by the scale and rounded, to the view's layout params.
     *
     * @param view the view to resize
     * @param scale the scale factor
     */
    public final void apply(View view, float scale) {

        // A null view skips straight to the trailing warning.
        if (view != null) {

            if (view.getLayoutParams() == null) {
                DebugLog.warn();
                return;
            }

            if ( view.getLayoutParams() instanceof FrameLayout.LayoutParams ) {

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view
                        .getLayoutParams();
                if (this.height != 0) {
                    // Adding 0.5 before the int cast rounds to nearest for non-negative values:
                    // 108 times 0.75 is 81.0, giving 81, and 27 times 0.75 is 20.25, giving 20.
                    lp.height = (int) (this.height * scale + 0.5);
                }
                if (this.width != 0) {
                    // A zero width keeps whatever width the layout already has, such as
                    // match_parent.
                    lp.width = (int) (this.width * scale + 0.5);
                }

                if (this.textSize != 0) {
                    // Throws ClassCastException if textSize is set for a view that is not a
                    // TextView.
                    TextView textView = (TextView) view;
                    // COMPLEX_UNIT_PX makes the scaled number an absolute pixel size, so no
                    // further density scaling is applied.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (int) (this.textSize * scale + 0.5));
                }
                if ((this.bottomMargin != 0) || (this.leftMargin != 0) ||
                        (this.rightMargin != 0) || (this.topMargin != 0)) {
                    // Example: topMargin 151 and bottomMargin 44 at scale 0.5 give 76 and 22,
                    // while zero left and right margins are written as 0 even if the layout had
                    // others.
                    lp.topMargin = (int) (this.topMargin * scale + 0.5);
                    lp.bottomMargin = (int) (this.bottomMargin * scale + 0.5);
                    lp.leftMargin = (int) (this.leftMargin * scale + 0.5);
                    lp.rightMargin = (int) (this.rightMargin * scale + 0.5);
                }
                // Writing the params back makes the view request a new layout.
                view.setLayoutParams(lp);
                return;

            } else if ( view.getLayoutParams() instanceof LinearLayout.LayoutParams ) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view
                        .getLayoutParams();
                if (this.height != 0) {
                    lp.height = (int) (this.height * scale + 0.5);
                }
                if (this.width != 0) {
                    lp.width = (int) (this.width * scale + 0.5);
                }

                if (this.textSize != 0) {
                    TextView textView = (TextView) view;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (int) (this.textSize * scale + 0.5));
                }
                if ((this.bottomMargin != 0) || (this.leftMargin != 0) ||
                        (this.rightMargin != 0) || (this.topMargin != 0)) {
                    lp.topMargin = (int) (this.topMargin * scale + 0.5);
                    lp.bottomMargin = (int) (this.bottomMargin * scale + 0.5);
                    lp.leftMargin = (int) (this.leftMargin * scale + 0.5);
                    lp.rightMargin = (int) (this.rightMargin * scale + 0.5);
                }
                view.setLayoutParams(lp);
                return;

            } else if ( view.getLayoutParams() instanceof AbsListView.LayoutParams ) {

                // AbsListView.LayoutParams carries no margins, so margin values are ignored for
                // list rows.
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams)view
                        .getLayoutParams();
                if (this.height != 0) {
                    lp.height = (int) (this.height * scale + 0.5);
                }
                if (this.width != 0) {
                    lp.width = (int) (this.width * scale + 0.5);
                }

                if (this.textSize != 0) {
                    TextView textView = (TextView) view;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (int) (this.textSize * scale + 0.5));
                }

                view.setLayoutParams(lp);
                return;

            } else {
                view.getLayoutParams().toString();
                // Any other params type is left unchanged and only logged.
                DebugLog.warn();
            }
        }
        DebugLog.warn();
    }
}
