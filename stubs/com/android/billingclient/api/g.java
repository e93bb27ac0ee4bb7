/*
 * A plain stand-in for the Google Play Billing Library 2.x (com.android.billingclient.api), written
 * for this project from its callers, with only the members the code calls. The class and member
 * names are the shrunk ones BillingManager and SkuDetailsListener call; d_2 says which real class
 * each one stands for.
 */
package com.android.billingclient.api;

/** BillingFlowParams; a() = newBuilder(); a = the product to buy. */
public final class g {

  l a;

  private g(l skuDetails) {
    this.a = skuDetails;
  }

  public static a_2 a() {
    return new a_2();
  }

  /** BillingFlowParams.Builder; a = setSkuDetails' value, a() = build(). */
  public static final class a_2 {

    public l a;

    private a_2() {
    }

    public final g a() {
      return new g(a);
    }
  }
}
