/*
 * Wraps one private SharedPreferences file with typed getters and setters that write through
 * immediately. The constructor seeds a default set of keys the first time, using the presence of
 * USEPOLICY as the marker. One editor created there is reused by every setter. Getters fall back
 * to fixed defaults when a key is absent: empty text, false and -1.
 */
package com.renvetro.audio.bluetooth.params;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvetro.audio.bluetooth.common.DebugLog;

public final class PreferenceStore {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences("com.renvetro.hm.audio.network.main", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        // Seeding runs only when USEPOLICY is missing, so values already stored are not
        // overwritten on later starts.
        if (!this.prefs.contains("USEPOLICY")) {
            DebugLog.verbose();
            this.editor.putBoolean("SPAWN", false);
            this.editor.putBoolean("USEPOLICY", false);
            this.editor.putString("DEVICEID", null);
            this.editor.putString("DEVICENAME", null);
            this.editor.putString("PACKAGENAME", null);
            this.editor.putString("APPNAME", null);
            this.editor.putBoolean("OMITMOVIE", false);
            this.editor.putBoolean("AUTOCONNECTION", true);
            this.editor.putInt("BGSETTING", 4);
            this.editor.putString("BGADDRESS", null);
            this.editor.putInt("SKINSETTING", 5);
            this.editor.commit();
        }
    }

    public final String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public final boolean putInt(String key, int value) {
        this.editor.putInt(key, value);
        // commit writes synchronously on the calling thread; each setter returns true whatever
        // commit reports.
        this.editor.commit();
        return true;
    }

    public final boolean putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
        return true;
    }

    public final boolean putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
        return true;
    }

    public final boolean getBoolean(String key) {
        return this.prefs.getBoolean(key, false);
    }

    public final int getInt(String key) {
        return this.prefs.getInt(key, -1);
    }
}
