/*
 * Checks that PreferenceStore writes default values the first time it is built and leaves stored
 * values alone when it is built again. Robolectric gives each test a fresh application, so the
 * first test starts from empty preferences.
 */
package com.renvetro.audio.bluetooth.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstCreationWritesDefaults() {
        PreferenceStore store = new PreferenceStore(context);

        // The SharedPreferences file is read directly by its name, bypassing the store, to prove
        // the defaults were actually written.
        SharedPreferences prefs = context.getSharedPreferences("com.renvetro.hm.audio.network.main", 0);
        assertTrue(prefs.contains("USEPOLICY"));
        // Asking with a default of true means a false result can only come from a stored value.
        assertFalse(prefs.getBoolean("USEPOLICY", true));
        assertFalse(prefs.getBoolean("SPAWN", true));
        assertFalse(prefs.getBoolean("OMITMOVIE", true));
        assertTrue(store.getBoolean("AUTOCONNECTION"));
        assertEquals(4, store.getInt("BGSETTING"));
        assertEquals(5, store.getInt("SKINSETTING"));
        assertEquals("", store.getString("DEVICEID"));
    }

    @Test
    public void existingSettingsSurviveANewStore() {
        PreferenceStore first = new PreferenceStore(context);
        first.putBoolean("USEPOLICY", true);
        first.putBoolean("AUTOCONNECTION", false);
        first.putInt("SKINSETTING", 9);
        first.putString("DEVICEID", "00:11:22:33:44:55");

        // A second store over the same file must not reset the values written through the first.
        PreferenceStore again = new PreferenceStore(context);
        assertTrue(again.getBoolean("USEPOLICY"));
        assertFalse(again.getBoolean("AUTOCONNECTION"));
        assertEquals(9, again.getInt("SKINSETTING"));
        assertEquals("00:11:22:33:44:55", again.getString("DEVICEID"));
    }
}
