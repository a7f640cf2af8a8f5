package com.renvetro.audio.bluetooth.connection;

/**
 * Chosen from the connected device name in getSpModel. SP_NOTHING means not connected or the name
 * is null.
 */
public enum SpModel {
    /* ABT */
    SP_ABT,
    /* AP1 */
    SP_AP1,
    /* AP1/ABT以外 */
    SP_OTHER,
    /* 不明 */
    SP_NOTHING;
}
