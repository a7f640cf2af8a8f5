/*
 * Callback that receives a Bitmap once it has been produced.
 */
package com.renvetro.audio.view.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onBitmapReady(Bitmap bitmap);
}
