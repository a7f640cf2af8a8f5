/*
 * Result listener that closes the activity once a command completes, hiding progress and finishing
 * in both cases. Only the no-response path disconnects first, and only when a connection exists.
 */
package com.renvetro.audio.jacbr2;

import com.renvetro.audio.bluetooth.command.ResultListener;

final class FinishCallback implements ResultListener {

    private BRActivity activity;

    FinishCallback(BRActivity brActivity) {
        super();
        activity = brActivity;
    }

    @Override
    public void onNoResponse(boolean canceled) {
        if (activity.connection != null) {
            activity.connection.disconnect();
        }
        activity.showProgress(false, 0);
        activity.finish();
    }

    @Override
    public void onResponse(boolean result) {
        activity.showProgress(false, 0);
        activity.finish();
    }

}
