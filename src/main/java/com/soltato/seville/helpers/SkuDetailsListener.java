/*
 * Handles the answer to BillingManager.sendQueryRequest. On result code 0 it looks for the entry
 * whose a() equals the manager's productId, stores it in manager.skuDetails for launchPurchaseFlow
 * and saves its "price" text under "pro_price". Other entries are ignored, and if several match,
 * the last one wins.
 */
package com.soltato.seville.helpers;

import com.android.billingclient.api.h;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;

import java.util.List;

final class SkuDetailsListener implements n
{
    private final BillingManager manager;

    SkuDetailsListener(BillingManager manager)
    {
        this.manager = manager;
    }

    public final void a(h billingResult, List<l> skuDetailsList) {
        new StringBuilder("onSkuDetailsResponse: ").append(billingResult.a);
        if (billingResult.a == 0 && skuDetailsList != null) {
            for (l skuDetails : skuDetailsList) {
                String sku = skuDetails.a();
                String price = skuDetails.a.optString("price");
                if (manager.productId.equals(sku)) {
                    manager.skuDetails = skuDetails;
                    Preferences.setString("pro_price", price);
                }
            }
        }
    }
}
