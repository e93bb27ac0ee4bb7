/*
 * Starts the app the way the launcher does and taps Routes, which logs an event. It then turns
 * analytics off from the settings page reached through the menu. A second Routes tap must then add
 * nothing to the log under the analytics tag.
 */
package com.soltato.seville;

import android.app.Activity;
import android.widget.ListView;

import com.soltato.seville.helpers.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events reach AppMetrica while the user allows analytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsAreSentUntilTheUserTurnsAnalyticsOff() {
        // Stored as false first, so the assertion below proves that start-up sets it to true.
        Preferences.setBoolean("is_ad_tracking_enabled", false);
        Activity activity = AppRunner.startFromLauncher();
        // No Play services here: the ad-tracking check ends without limiting.
        assertTrue(Preferences.getBoolean2("is_ad_tracking_enabled", false));

        activity.findViewById(R.id.main_routes).performClick();
        AppRunner.settle();
        // The count is taken before analytics is switched off; the last line logged under the tag
        // must be this event.
        int sent = ShadowLog.getLogsForTag("AppMetrica").size();
        assertEquals("reportEvent: BuyAlert {\"en\":\"813\"}", ShadowLog.getLogsForTag("AppMetrica").get(sent - 1).msg);

        activity.findViewById(R.id.main_menu).performClick();
        AppRunner.settle();
        // Menu item 3 opens the page with the analytics switch; the switch and both close buttons
        // are clicked before the next settle.
        shadowOf((ListView) activity.findViewById(R.id.menu_lv)).performItemClick(3);
        AppRunner.settle();
        activity.findViewById(R.id.preferences_send_analytics).performClick();
        activity.findViewById(R.id.settings_close).performClick();
        activity.findViewById(R.id.menu_close).performClick();
        AppRunner.settle();
        activity.findViewById(R.id.main_routes).performClick();
        AppRunner.settle();
        // Both Routes taps have shown a dialog, yet the log count is unchanged, so the second tap
        // sent nothing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(sent, ShadowLog.getLogsForTag("AppMetrica").size());
    }
}
