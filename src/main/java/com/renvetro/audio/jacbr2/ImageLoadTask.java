/*
 * Runnable that does no loading itself: each run starts a new thread with an ImageLoadThread for
 * the URI, so the load call runs off the caller's thread.
 */
package com.renvetro.audio.jacbr2;

import android.net.Uri;

final class ImageLoadTask implements Runnable {

    final BRActivity activity;
    private final Uri uri;

    ImageLoadTask(BRActivity brActivity, Uri u) {
        super();
        activity = brActivity;
        uri = u;
    }

    @Override
    public void run() {
        Thread th = new Thread(new ImageLoadThread(this, uri));
        th.start();
    }

}
