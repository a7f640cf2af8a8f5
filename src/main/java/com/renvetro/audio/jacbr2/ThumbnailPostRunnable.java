/*
 * Carries one loaded bitmap to the fragment's setWallpaper when the handler runs it.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;

/**
 * スキンビットマップのロード後に呼び出されるコールバックの結果をUIスレッドに渡す
 * 
 */
final class ThumbnailPostRunnable implements Runnable {
    //　ロード済のビットマップ
    private final Bitmap bitmap;

    //　親のコールバック
    private ThumbnailCallback parent;

    /**
     * コンストラクタ
     * 
     * @param parentObj　親のコールバック
     * @param newBitmap ロード済のビットマップ
     */
    ThumbnailPostRunnable(ThumbnailCallback parentObj, final Bitmap newBitmap) {
        bitmap = newBitmap;
        parent = parentObj;
    }

    @Override
    public void run() {
        // Reaches the fragment through the callback's owner field, so the bitmap goes to the same
        // fragment that set up the callback.
        parent.owner.setWallpaper(bitmap);
    }
}
