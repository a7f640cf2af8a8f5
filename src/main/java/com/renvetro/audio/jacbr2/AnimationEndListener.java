/*
 * Ends the opening animation by releasing the background image, fixing the screen to portrait and
 * advancing screenState, then hands over to the policy screen or the top view.
 */
package com.renvetro.audio.jacbr2;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;

import com.renvetro.audio.bluetooth.common.DebugLog;

/**
 * Hides the opening view and moves on to the policy or the top view when the animation ends.
 */
final class AnimationEndListener implements Animation.AnimationListener {

    private BRActivity activity;

    AnimationEndListener(BRActivity brActivity) {
        super();
        activity = brActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.backgroundView != null) {
            activity.backgroundView.setVisibility(View.INVISIBLE);
            // Clearing the bitmap drops the view's hold on the opening image once it is hidden.
            activity.backgroundView.setImageBitmap(null);
        }
        DebugLog.debug();
        // MOVIE_END is overwritten at once by POLICY_READY, so code running afterwards only sees
        // POLICY_READY.
        activity.screenState = ScreenState.MOVIE_END;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity.screenState = ScreenState.POLICY_READY;

        DebugLog.debug();
        // A true result means the policy took over the flow; only on false is the top view shown,
        // with the AUTOCONNECTION preference as its flag.
        if (!activity.showPolicyIfNeeded()) {
            if (activity.preferences.getBoolean("AUTOCONNECTION")) {
                activity.showTopView(true);
            } else {
                activity.showTopView(false);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        DebugLog.debug();
    }

}
