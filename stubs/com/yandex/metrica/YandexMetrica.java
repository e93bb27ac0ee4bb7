/*
 * A plain stand-in for Yandex AppMetrica 3.x (com.yandex.metrica), written for this project from
 * its callers, with only the members the code calls.
 *
 * It sends nothing: once activated, each report is one line in the log, tag "AppMetrica". Like the
 * SDK, it drops reports made before activate.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

  private static final String TAG = "AppMetrica";

  private static volatile boolean activated;

  private YandexMetrica() {
  }

  public static void activate(Context context, YandexMetricaConfig config) {
    activated = true;
  }

  /**
   * Empty here, unlike the SDK, which tracks activity starts and stops.
   */
  public static void enableActivityAutoTracking(Application application) {
  }

  public static void reportEvent(String eventName, String jsonValue) {
    if (activated) {
      Log.i(TAG, "reportEvent: " + eventName + " " + jsonValue);
    }
  }

  public static void reportRevenue(Revenue revenue) {
    if (activated) {
      Log.i(TAG, "reportRevenue: " + revenue.price + " " + revenue.currency.getCurrencyCode());
    }
  }
}
