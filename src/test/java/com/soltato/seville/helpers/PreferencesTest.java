/*
 * Checks that Preferences getters return defaults for absent keys (0 for int and long, the passed
 * default for strings and booleans) and that each setter's value reads back right after the call.
 * The long 1L << 40 lies beyond int range, so a value cut to 32 bits would fail.
 */
package com.soltato.seville.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void missingKeysGiveTheDefaultsAndWritesReadBackAtOnce() {
        assertEquals(0, Preferences.getInt2("k_int"));
        assertEquals(0L, Preferences.getLong2("k_long"));
        assertNull(Preferences.getString2("k_str", null));
        assertTrue(Preferences.getBoolean2("k_bool", true));

        Preferences.setInt("k_int", 7);
        Preferences.setLong("k_long", 1L << 40);
        Preferences.setString("k_str", "Sevilla");
        Preferences.setBoolean("k_bool", false);

        assertEquals(7, Preferences.getInt2("k_int"));
        assertEquals(1L << 40, Preferences.getLong2("k_long"));
        assertEquals("Sevilla", Preferences.getString2("k_str", null));
        assertFalse(Preferences.getBoolean2("k_bool", true));
    }
}
