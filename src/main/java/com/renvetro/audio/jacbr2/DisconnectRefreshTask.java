package com.renvetro.audio.jacbr2;

final class DisconnectRefreshTask implements Runnable {
    private DeviceConnectCallback callback;

    DisconnectRefreshTask(DeviceConnectCallback deviceConnectCallback) {
        this.callback = deviceConnectCallback;
    }

    @Override
    public final void run() {
        if (callback.fragment.getActivity() == null) {
            return;
        }
        callback.fragment
                .setConnecting(
                        ((BRActivity) callback.fragment
                                .getActivity()).getPreferences()
                                .getString("DEVICEID"),
                        false);
    }
}
