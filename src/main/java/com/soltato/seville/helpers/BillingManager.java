/*
 * Handles the in-app purchase of a single product whose id comes from AppPaths.getAppPackage().
 * The constructor builds billingClient with this object as purchase listener and registers a
 * callback that runs sendQueryRequest when its result code is 0. sendQueryRequest hands the
 * product id to billingClient along with a SkuDetailsListener, which stores the matching entry in
 * skuDetails. launchPurchaseFlow needs that entry, so it only works once the query has answered.
 * Purchase outcomes then arrive in a(h, List), which records ownership in Preferences, reports
 * analytics and acknowledges new purchases.
 */
package com.soltato.seville.helpers;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public final class BillingManager implements k
{
    private Activity activity;

    d_2 billingClient;
    /**
     * Also serves as the Preferences key under which ownership is stored and as the id
     * SkuDetailsListener matches against.
     */
    String productId;
    /**
     * Stays null until SkuDetailsListener finds the product; written by that listener and read by
     * launchPurchaseFlow.
     */
    l skuDetails = null;

    public BillingManager(Activity activity)
    {
        this.activity = activity;
        this.productId = AppPaths.getAppPackage();

        d_2.a_2 builder = new d_2.a_2(activity, (byte) 0);
        builder.d = true;
        builder.e = this;
        // d and e are set just above, so of these three checks only the one on a can fail here.
        if (builder.a == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else if (builder.e == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        } else if (!builder.d) {
            throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
        } else {
            this.billingClient = new e(builder.a, builder.b, builder.c, builder.d, builder.e);
        }

        this.billingClient.a(new f()
        {
            public final void a(h billingResult) {
                new StringBuilder("onBillingSetupFinished: ").append(billingResult.a);
                // The product query is sent only on result code 0; any other code leaves
                // skuDetails null, so a later launchPurchaseFlow shows the connection toast.
                if (billingResult.a == 0) {
                    BillingManager.this.sendQueryRequest();
                }
            }
        });
        this.acknowledgeListener = new b_2() {
            public final void a(h billingResult) {
                new StringBuilder("onAcknowledgePurchaseResponse: ").append(billingResult.a);
            }
        };
    }

    private void sendQueryRequest()
    {
        List list = new ArrayList();
        list.add(this.productId);
        m.a_2 builder0 = new m.a_2((byte) 0);
        builder0.b = new ArrayList(list);
        builder0.a = "inapp";
        m params = new m();
        params.a = builder0.a;
        params.b = builder0.b;
        this.billingClient.a(params, new SkuDetailsListener(this));
    }

    private b_2 acknowledgeListener;

    @Override
    public final void a(h billingResult, List<j> purchases)
    {
        if (billingResult.a == 0 && purchases != null)
        {
            for (j purchase : purchases)
            {
                // A missing purchaseState counts as 1, so only an explicit 4 keeps a purchase out
                // of the steps below.
                boolean purchaseSuccessful = purchase.a.optInt("purchaseState", 1) != 4;

                if (purchaseSuccessful)
                {
                    String lang = Locale.getDefault().getLanguage();
                    String mapId = Preferences.getString2("active_app_id", "");
                    // The analytics payload is keyed by device language, e.g. {"de":"12"} for
                    // language de and app id 12.
                    String json = "{\"" + lang + "\":\"" + mapId + "\"}";

                    if (Analytics.isTrackingEnabled())
                    {
                        // Revenue is reported only while tracking is enabled: 210 RUB when isPro
                        // is set, 160 otherwise. The Purchased event is tracked in both cases.
                        double price = (AppPaths.isPro) ? 210 : 160;
                        YandexMetrica.reportRevenue(Revenue.newBuilder(price, Currency.getInstance("RUB")).build());
                    }

                    Analytics.trackEvent("Purchased", json);
                    Preferences.setBoolean(purchase.a.optString("productId"), true);

                    // A missing acknowledged field counts as true, so only purchases explicitly
                    // marked false get acknowledged; the token falls back from "token" to
                    // "purchaseToken".
                    if (!purchase.a.optBoolean("acknowledged", true))
                    {
                        a_2.a_3 builder = new a_2.a_3((byte) 0);
                        builder.b = purchase.a.optString("token", purchase.a.optString("purchaseToken"));

                        a_2 params = new a_2((byte) 0);
                        params.a = builder.a;
                        params.b = builder.b;
                        this.billingClient.a(params, acknowledgeListener);
                    }
                }
            }

            // Shown once after the loop, whatever number of purchases passed the state check,
            // including none.
            Toast.makeText(this.activity, "You are PRO now", Toast.LENGTH_LONG).show();
        }
        else if (billingResult.a == 7)
        {
            // Code 7 marks this manager's productId as owned without looking at any purchase list.
            Preferences.setBoolean(productId, true);
            Toast.makeText(this.activity, "Purchase restored", Toast.LENGTH_LONG).show();
        }
        else if (billingResult.a == 1)
        {
            Toast.makeText(this.activity, "Billing error. Canceled", Toast.LENGTH_LONG).show();
        }
        else if (billingResult.a == 8)
        {
            String lang = Locale.getDefault().getLanguage();
            String mapId = Preferences.getString2("active_app_id", "");
            String json = "{\"" + lang + "\":\"" + mapId + "\"}";

            Analytics.trackEvent("ItemNotOwned", json);
        }
        else
        {
            Toast.makeText(this.activity, "Billing error", Toast.LENGTH_LONG).show();
        }
    }

    public final void launchPurchaseFlow()
    {
        // Null while the product query has failed or has not yet returned.
        if (this.skuDetails == null)
        {
            Toast.makeText(this.activity, "Billing error. Do you have internet connection?", Toast.LENGTH_LONG).show();
            return;
        }
        g.a_2 builder = g.a();
        builder.a = this.skuDetails;

        g flowParams = builder.a();
        this.billingClient.a(this.activity, flowParams);
    }
}
