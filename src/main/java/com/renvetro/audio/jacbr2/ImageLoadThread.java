/*
 * Body of the thread started by ImageLoadTask; it asks AppInfo to load the bitmap at the URI, with
 * the activity as context, and passes the result to an ImageLoadCallback.
 */
package com.renvetro.audio.jacbr2;

import android.net.Uri;

import com.renvetro.audio.bluetooth.timing.AppInfo;

final class ImageLoadThread implements Runnable {

    final ImageLoadTask task;
    private final Uri uri;

    ImageLoadThread(ImageLoadTask t, Uri u) {
        super();
        task = t;
        uri = u;
    }

    @Override
    public void run() {
        AppInfo.loadBitmapFromUri(uri, task.activity, false, new ImageLoadCallback(this));
    }

}
