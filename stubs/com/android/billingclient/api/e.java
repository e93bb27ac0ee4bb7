/*
 * A plain stand-in for the Google Play Billing Library 2.x (com.android.billingclient.api), written
 * for this project from its callers, with only the members the code calls. The class and member
 * names are the shrunk ones BillingManager and SkuDetailsListener call; d_2 says which real class
 * each one stands for, how it answers and how a test sets its answer.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/** The billing client BillingManager creates and calls: it connects, queries the product, acknowledges and buys. */
public final class e extends d_2 {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final k purchasesListener;

  public e(Context context, int b, int c, boolean enablePendingPurchases, k purchasesListener) {
    this.purchasesListener = purchasesListener;
  }

  @Override
  public void a(final f listener) {
    final h result = new h(responseCode);
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.a(result);
      }
    });
  }

  @Override
  public void a(m params, final n listener) {
    final h result = new h(responseCode);
    final List<l> list = skuDetails == null ? null : Collections.singletonList(skuDetails);
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.a(result, list);
      }
    });
  }

  @Override
  public void a(com.android.billingclient.api.a_2 params, final b_2 listener) {
    final h result = new h(responseCode);
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.a(result);
      }
    });
  }

  @Override
  public h a(Activity activity, g params) {
    final h result = new h(responseCode);
    // Reports the set purchase at once with no purchase screen, unlike Play Billing, which opens
    // Google Play's purchase flow.
    if (result.a != BILLING_UNAVAILABLE) {
      final List<j> list = purchase == null ? null : Collections.singletonList(purchase);
      handler.post(new Runnable() {
        @Override
        public void run() {
          purchasesListener.a(result, list);
        }
      });
    }
    return result;
  }
}
