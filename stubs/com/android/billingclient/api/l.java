/*
 * A plain stand-in for the Google Play Billing Library 2.x (com.android.billingclient.api), written
 * for this project from its callers, with only the members the code calls. The class and member
 * names are the shrunk ones BillingManager and SkuDetailsListener call; d_2 says which real class
 * each one stands for.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** SkuDetails; a = the product's JSON (productId, price...); a() = getSku(). */
public final class l {

  public final JSONObject a;

  public l(String json) throws JSONException {
    this.a = new JSONObject(json);
  }

  public final String a() {
    return a.optString("productId");
  }
}
