/*
 * Reports named events with a JSON payload to AppMetrica, gated by two preference switches and a
 * non-empty API key picked by a global flag.
 */
package com.soltato.seville.helpers;

import com.yandex.metrica.YandexMetrica;

public final class Analytics {
    public static void trackEvent(String message, String jsonMessage) {
        if (!isTrackingEnabled())
            return;
        YandexMetrica.reportEvent(message, jsonMessage);
    }

    public static boolean isTrackingEnabled() {
        // Both preferences default to true, so tracking stays on until the user turns either one
        // off.
        return Preferences.getBoolean2("is_ad_tracking_enabled", true)
                && Preferences.getBoolean2("send_analytics", true)
                && !getApiKey().isEmpty();
    }

    public static String getApiKey() {
        if (AppFlags.useFirstKey)
            return "YOUR_FIRST_APPMETRICA_API_KEY";
        else
            return "YOUR_SECOND_APPMETRICA_API_KEY";
    }
}
