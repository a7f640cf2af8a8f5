/*
 * Holds no state; the tag given to the constructor is not kept.
 */
package com.renvetro.audio.bluetooth.params;

public final class LogTimer {
    public LogTimer(String tag) {
    }
}
