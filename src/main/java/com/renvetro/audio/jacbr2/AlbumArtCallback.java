/*
 * Receives the decoded album-art bitmap and posts it through the activity's callbacks handler as
 * an AlbumArtSetRunnable; if callbacks is null the bitmap is dropped.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.view.util.BitmapCallback;

final class AlbumArtCallback implements BitmapCallback {

    final AlbumArtLoadTask task;

    AlbumArtCallback(AlbumArtLoadTask t) {
        super();
        task = t;
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        DebugLog.debug();
        if (task.activity.callbacks != null) {
            task.activity.callbacks.post(new AlbumArtSetRunnable(this, bitmap));
        }
    }

}
