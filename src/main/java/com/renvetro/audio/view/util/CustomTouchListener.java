/*
 * Callbacks CustomButton invokes on press, on cancel (touch left or aborted) and on click.
 */
package com.renvetro.audio.view.util;

import android.view.MotionEvent;
import android.view.View;

public interface CustomTouchListener {
    public void onPress(View v, MotionEvent event);
    public void onCancel(View v, MotionEvent event);
    public void onClick(View v);
}
