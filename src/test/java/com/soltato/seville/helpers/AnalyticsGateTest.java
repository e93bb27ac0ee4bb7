/*
 * Sends three events under changing preferences and expects only the first, sent with defaults, in
 * the AppMetrica log: turning send_analytics off stops B, and turning is_ad_tracking_enabled off
 * stops C even with analytics back on.
 */
package com.soltato.seville.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsGateTest {

    @Test
    public void eventsNeedBothAnalyticsAndAdTrackingAllowed() {
        Analytics.trackEvent("A", "{}");
        Preferences.setBoolean("send_analytics", false);
        Analytics.trackEvent("B", "{}");
        Preferences.setBoolean("send_analytics", true);
        Preferences.setBoolean("is_ad_tracking_enabled", false);
        Analytics.trackEvent("C", "{}");

        assertEquals(1, ShadowLog.getLogsForTag("AppMetrica").size());
        assertEquals("reportEvent: A {}", ShadowLog.getLogsForTag("AppMetrica").get(0).msg);
    }
}
