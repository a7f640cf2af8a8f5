/*
 * Receives a loaded skin bitmap and posts it through the fragment's handler, where a
 * ThumbnailPostRunnable hands it to setWallpaper.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;
import com.renvetro.audio.view.util.BitmapCallback;

/**
 * スキンビットマップのロード後に呼び出されるコールバック
 * 
 */
final class ThumbnailCallback implements BitmapCallback {
    /**
     * フラグメントへの参照
     */
    final RemoconFragment owner;

    /**
     * コンストラクタ
     * 
     * @param rootObj　親のフラグメント
     */
    ThumbnailCallback(RemoconFragment rootObj) {
        owner = rootObj;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // With no handler the bitmap is dropped and the wallpaper stays unchanged.
        if (owner.handler != null) {
            // バックグラウンドスレッドからUIスレッドに結果を渡す　
            ThumbnailPostRunnable runnable = new ThumbnailPostRunnable(this, bitmap);
            owner.handler.post(runnable);
        }
    }
}
