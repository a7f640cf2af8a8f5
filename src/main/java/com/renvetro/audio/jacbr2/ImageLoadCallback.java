/*
 * Receives the bitmap loaded from a URI and posts it as an ImageSetRunnable through the activity's
 * callbacks handler, reached through task.task. A null bitmap is still posted, and nothing is
 * posted if callbacks is null.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.view.util.BitmapCallback;

final class ImageLoadCallback implements BitmapCallback {

    final ImageLoadThread task;

    ImageLoadCallback(ImageLoadThread t) {
        super();
        task = t;
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        DebugLog.debug();
        if (bitmap == null) {
            DebugLog.debug();
        }
        if (task.task.activity.callbacks != null) {
            task.task.activity.callbacks.post(new ImageSetRunnable(this, bitmap));
        }
    }

}
