/*
 * A plain stand-in for Firebase Analytics (com.google.firebase.analytics), written for this project
 * from its callers, with only the members the code calls. It sends nothing; it logs each
 * change of the collection flag, tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {

  private static FirebaseAnalytics instance;

  private FirebaseAnalytics() {
  }

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  public void setAnalyticsCollectionEnabled(boolean enabled) {
    Log.i("FirebaseAnalytics", "setAnalyticsCollectionEnabled: " + enabled);
  }
}
