/*
 * Keeps a view as it is while an animation plays and makes it visible only when the animation
 * ends; the start and repeat events do nothing.
 */
package com.renvetro.audio.jacbr2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * アニメーションを流し終えてから画面を表示するためのリスナークラス
 * 
 */
final class AnimationVisibilityListener implements AnimationListener {

    /**
     * 対象となるView
     */
    private final View view;

    /**
     * コンストラクタ
     * 
     * @param view 対象となるView
     */
    AnimationVisibilityListener(RemoconFragment remocon, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view becomes visible only when the animation reports its end, so it does not show up
        // partway through the slide.
        view.setVisibility(View.VISIBLE);
    }

}
