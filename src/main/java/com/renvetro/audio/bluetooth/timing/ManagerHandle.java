/*
 * Wraps a fixed AppLauncherManager reference; start() hands one to ReceiverRegistry.
 */
package com.renvetro.audio.bluetooth.timing;

class ManagerHandle {
    final AppLauncherManager manager;

    ManagerHandle(AppLauncherManager launcherManager) {
        manager = launcherManager;
    }
}
