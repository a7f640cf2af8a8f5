/*
 * Result listener that hides the activity's progress and then disconnects on either outcome. The
 * result and canceled flags are ignored, so a response and no response end the same way.
 */
package com.renvetro.audio.jacbr2;

import com.renvetro.audio.bluetooth.command.ResultListener;

final class ConnectionCallback implements ResultListener {

    private BRActivity activity;

    ConnectionCallback(BRActivity brActivity) {
        super();
        activity = brActivity;
    }

    @Override
    public void onNoResponse(boolean canceled) {
        activity.showProgress(false, 0);
        activity.connection.disconnect();
    }

    @Override
    public void onResponse(boolean result) {
        activity.showProgress(false, 0);
        activity.connection.disconnect();
    }

}
