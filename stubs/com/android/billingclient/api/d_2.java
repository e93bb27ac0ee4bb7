/*
 * A plain stand-in for the Google Play Billing Library 2.x (com.android.billingclient.api), written
 * for this project from its callers, with only the members the code calls. The class and member
 * names are the shrunk ones BillingManager and SkuDetailsListener call:
 *   a_2 AcknowledgePurchaseParams (a_2.a_3 its Builder), b_2 AcknowledgePurchaseResponseListener,
 *   d_2 BillingClient (d_2.a_2 its Builder), e the client BillingManager creates, f BillingClientStateListener,
 *   g BillingFlowParams (g.a_2 its Builder), h BillingResult, j Purchase,
 *   k PurchasesUpdatedListener, l SkuDetails, m SkuDetailsParams (m.a_2 its Builder),
 *   n SkuDetailsResponseListener.
 *
 * It answers as a device without Google Play billing does: every call reports response code 3
 * (BILLING_UNAVAILABLE), there are no product details and no purchases, and launching a purchase
 * shows nothing. Results are posted to the main looper, as the library delivers them.
 *
 * Test hook (not in the library): d_2.setTestResult(responseCode, skuDetailsJson, purchaseJson)
 * makes every later call report responseCode instead: the connection setup, the product query
 * (with the one product skuDetailsJson, or no list when null) and the acknowledgement; and unless
 * responseCode is 3, launching a purchase then reports responseCode to the purchases listener with
 * the one purchase purchaseJson (or no list when null). setTestResult(3, null, null) restores the
 * unpaid answers.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

/** BillingClient; a(f) = startConnection, a(m, n) = querySkuDetailsAsync, a(a_2, b_2) = acknowledgePurchase, a(Activity, g) = launchBillingFlow. */
public abstract class d_2 {

  static final int BILLING_UNAVAILABLE = 3;

  static int responseCode = BILLING_UNAVAILABLE;
  static l skuDetails;
  static j purchase;

  /** Test hook: what every later call reports (see the file header). */
  public static void setTestResult(int responseCode, String skuDetailsJson, String purchaseJson) {
    try {
      d_2.skuDetails = skuDetailsJson == null ? null : new l(skuDetailsJson);
      d_2.purchase = purchaseJson == null ? null : new j(purchaseJson);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    d_2.responseCode = responseCode;
  }

  public abstract void a(f listener);

  public abstract void a(m params, n listener);

  public abstract void a(com.android.billingclient.api.a_2 params, b_2 listener);

  public abstract h a(Activity activity, g params);

  /** BillingClient.Builder, from which BillingManager creates e; a = context, b and c are handed on unread, d = pending purchases enabled, e = purchases listener. */
  public static final class a_2 {

    public final Context a;
    public int b;
    public int c;
    public boolean d;
    public k e;

    public a_2(Context context, byte unused) {
      this.a = context;
    }
  }
}
