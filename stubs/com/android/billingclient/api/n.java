/*
 * A plain stand-in for the Google Play Billing Library 2.x (com.android.billingclient.api), written
 * for this project from its callers, with only the members the code calls. The class and member
 * names are the shrunk ones BillingManager and SkuDetailsListener call; d_2 says which real class
 * each one stands for.
 */
package com.android.billingclient.api;

import java.util.List;

/** SkuDetailsResponseListener; a = onSkuDetailsResponse. */
public interface n {

  void a(h billingResult, List<l> skuDetailsList);
}
