/*
 * A plain stand-in for the Google Play Billing Library 2.x (com.android.billingclient.api), written
 * for this project from its callers, with only the members the code calls. The class and member
 * names are the shrunk ones BillingManager and SkuDetailsListener call; d_2 says which real class
 * each one stands for.
 */
package com.android.billingclient.api;

/** AcknowledgePurchaseParams, what BillingManager acknowledges a purchase with; b = the purchase token, a is copied unread. */
public final class a_2 {

  public String a;
  public String b;

  public a_2(byte unused) {
  }

  /** AcknowledgePurchaseParams.Builder; BillingManager copies its a and b into a_2. */
  public static final class a_3 {

    public String a;
    public String b;

    public a_3(byte unused) {
    }
  }
}
