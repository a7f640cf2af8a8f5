/*
 * Runs once after the remote's first complete layout. It sizes the remote, panel and display
 * areas, applies the skin with a null bitmap and shows the current device status. It then removes
 * itself from the root's view tree observer. The fragment's controller and views must exist by the
 * time the layout finishes.
 */
package com.renvetro.audio.jacbr2;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * Layoutがすべて完成するのを待ってからレイアウト位置を調整する処理を担うクラス
 * 
 */
final class SkinLayoutListener implements OnGlobalLayoutListener {
    /**
     * レイアウトリスナーの親のフラグメント
     */
    private RemoconFragment owner;

    /**
     * コンストラクタ。
     * 
     * @param instance 親のフラグメント
     */
    SkinLayoutListener(RemoconFragment instance) {
        owner = instance;
    }

    @Override
    public void onGlobalLayout() {
        DebugLog.trace(owner.powerOffButton.getHeight());

        // These adjustments need measured sizes, which is why they wait for a global layout pass
        // instead of running at creation.
        RemoconFragment.adjustRemoconLayout(owner);
        RemoconFragment.adjustPanelLayout(owner);
        RemoconFragment.adjustDisplayLayout(owner);

        owner.applySkin((Bitmap) null);
        owner.updateDeviceStatus(owner.controller.getDeviceStatus());

        // ワンショットで動くようにリスナーを解除します
        ViewTreeObserver vto = owner.rootView.getViewTreeObserver();
        // Uses the API 16 removal method where the platform has it and the older one otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoconFragment.removeLayoutListener(vto, this);
        } else {
            RemoconFragment.removeLegacyLayoutListener(vto, this);
        }
    }
}
