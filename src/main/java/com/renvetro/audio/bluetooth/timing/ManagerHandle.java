package com.renvetro.audio.bluetooth.timing;

class ManagerHandle {

    ManagerHandle(AppLauncherManager launcherManager) {
    }
}
