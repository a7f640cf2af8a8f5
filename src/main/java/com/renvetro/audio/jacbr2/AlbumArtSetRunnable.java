/*
 * Final step of the album-art chain, run on the callbacks handler: it looks up the fragment tagged
 * "remocon" and applies the bitmap as its skin only if that fragment exists and is visible.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;

final class AlbumArtSetRunnable implements Runnable {

    private final Bitmap bitmap;

    private AlbumArtCallback callback;

    AlbumArtSetRunnable(AlbumArtCallback cb, Bitmap bm) {
        super();
        callback = cb;
        bitmap = bm;
    }

    @Override
    public void run() {
        RemoconFragment fragment = (RemoconFragment) callback.task.activity
                .getSupportFragmentManager().findFragmentByTag("remocon");
        if (fragment != null && fragment.isVisible()) {
            fragment.applySkin(bitmap);
        }
    }

}
