/*
 * Last step of the URI image chain, run on the callbacks handler. A non-null bitmap is applied as
 * the skin of the visible fragment tagged "remocon"; a null bitmap changes nothing, so the current
 * skin stays.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;

final class ImageSetRunnable implements Runnable {

    private final Bitmap bitmap;

    private ImageLoadCallback callback;

    ImageSetRunnable(ImageLoadCallback cb, Bitmap bm) {
        super();
        callback = cb;
        bitmap = bm;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            RemoconFragment fragment = (RemoconFragment) callback.task.task.activity
                    .getSupportFragmentManager().findFragmentByTag("remocon");
            if (fragment != null && fragment.isVisible()) {
                fragment.applySkin(bitmap);
            }
        }
    }

}
