/*
 * Runnable that loads the bitmap at a file path through AppInfo with the application context,
 * handing the result to an AlbumArtCallback that keeps this task to reach the activity.
 */
package com.renvetro.audio.jacbr2;

import com.renvetro.audio.bluetooth.timing.AppInfo;

final class AlbumArtLoadTask implements Runnable {

    final BRActivity activity;
    private final String path;

    AlbumArtLoadTask(BRActivity brActivity, String p) {
        super();
        activity = brActivity;
        path = p;
    }

    @Override
    public void run() {
        AppInfo.loadBitmapFromPath(path, activity.getApplicationContext(), false,
                new AlbumArtCallback(this));
    }

}
