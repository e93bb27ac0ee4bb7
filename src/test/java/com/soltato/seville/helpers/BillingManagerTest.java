/*
 * Before each step, d_2.setTestResult sets what the billing client answers, and the outcome is
 * read from toasts, Preferences and the AppMetrica log. A wrapped client records each
 * acknowledgement, so the tests can tell whether one was sent and for which purchase.
 */
package com.soltato.seville.helpers;

import android.app.Activity;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.soltato.seville.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each purchase result code BillingManager handles, through the billing stand-in's test hook. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Product details for the setup query; its price "160 RUB" becomes pro_price and the reported
     * revenue.
     */
    private static final String SKU = "{\"productId\":\"com.soltato.xch\",\"price\":\"160 RUB\"}";

    /**
     * Tokens of acknowledgements, appended by the client wrapper built in manager().
     */
    private final List<String> acknowledged = new ArrayList<>();
    private Activity activity;

    @Before
    public void region() {
        Preferences.setString("active_app_id", "813");
        // A plain activity serves as the manager's host, and each test gets a fresh one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaid() {
        // setTestResult keeps static state, so after each test it goes back to code 3 with no
        // product or purchase, keeping later tests independent.
        d_2.setTestResult(3, null, null);
    }

    /** A manager whose setup and product query answered setupCode; acknowledgements are recorded. */
    private BillingManager manager(int setupCode) {
        d_2.setTestResult(setupCode, SKU, null);
        BillingManager manager = new BillingManager(activity);
        // The setup and product query results are posted to the main looper, so they must arrive
        // before the client is wrapped.
        AppRunner.settle();
        final d_2 client = manager.billingClient;
        // Every call is forwarded unchanged to the original client; the acknowledgement call also
        // records params.b, which the assertions compare with the purchase token.
        manager.billingClient = new d_2() {
            @Override public void a(f listener) { client.a(listener); }
            @Override public void a(m params, n listener) { client.a(params, listener); }
            @Override public void a(com.android.billingclient.api.a_2 params, b_2 listener) {
                acknowledged.add(params.b);
                client.a(params, listener);
            }
            @Override public h a(Activity activity, g params) { return client.a(activity, params); }
        };
        return manager;
    }

    /**
     * Sets the answer for this purchase, launches the flow and returns the latest toast text, or
     * null when none was shown; resetting the toast shadow keeps an earlier toast from being read.
     */
    private String buy(BillingManager manager, int code, String purchaseJson) {
        d_2.setTestResult(code, SKU, purchaseJson);
        ShadowToast.reset();
        manager.launchPurchaseFlow();
        AppRunner.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The token is "t-" plus the product id, so a recorded acknowledgement names its product.
     */
    private static String purchase(String product, int state, boolean acknowledged) {
        return "{\"productId\":\"" + product + "\",\"purchaseToken\":\"t-" + product + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged + "}";
    }

    @Test
    public void withoutProductDetailsBuyingAsksForAConnection() {
        BillingManager manager = manager(3);
        // Setup answered code 3, so no product details were kept, and even a purchase answered
        // with code 0 ends in the connection error without setting the flag.
        assertEquals("Billing error. Do you have internet connection?", buy(manager, 0, purchase("com.soltato.xch", 1, false)));
        assertEquals("", Preferences.getString2("pro_price", ""));
        assertFalse(Preferences.getBoolean2("com.soltato.xch", false));
    }

    @Test
    public void purchasedSetsTheFlagPerProductReportsRevenueAndAcknowledgesOnce() {
        BillingManager manager = manager(0);
        assertEquals("160 RUB", Preferences.getString2("pro_price", ""));

        // The purchase is for a product other than the region's, and only that product's flag is
        // set.
        assertEquals("You are PRO now", buy(manager, 0, purchase("com.soltato.other", 1, false)));
        assertTrue(Preferences.getBoolean2("com.soltato.other", false));
        assertFalse(Preferences.getBoolean2("com.soltato.xch", false));
        assertEquals("[t-com.soltato.other]", acknowledged.toString());
        String log = ShadowLog.getLogsForTag("AppMetrica").toString();
        assertTrue(log, log.contains("reportRevenue: 160.0 RUB"));
        assertTrue(log, log.contains("reportEvent: Purchased {\"en\":\"813\"}"));

        acknowledged.clear();
        // An already acknowledged purchase sets its flag but sends no second acknowledgement.
        buy(manager, 0, purchase("com.soltato.xch", 1, true));
        assertTrue(Preferences.getBoolean2("com.soltato.xch", false));
        assertTrue(acknowledged.isEmpty());

        // A pending purchase (state 4) neither pays nor acknowledges.
        buy(manager, 0, purchase("com.soltato.pending", 4, false));
        assertFalse(Preferences.getBoolean2("com.soltato.pending", false));
        assertTrue(acknowledged.isEmpty());
    }

    @Test
    public void otherResultCodes() {
        BillingManager manager = manager(0);

        // Code 1 gives the cancel message and code 6 the generic error; neither sets the flag.
        assertEquals("Billing error. Canceled", buy(manager, 1, null));
        assertEquals("Billing error", buy(manager, 6, null));
        assertFalse(Preferences.getBoolean2("com.soltato.xch", false));

        // Code 8 shows no toast and only logs ItemNotOwned.
        assertNull(buy(manager, 8, null));
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").toString().contains("reportEvent: ItemNotOwned {\"en\":\"813\"}"));
        assertFalse(Preferences.getBoolean2("com.soltato.xch", false));

        // Code 7 sets the region's product flag even though no purchase list was given.
        assertEquals("Purchase restored", buy(manager, 7, null));
        assertTrue(Preferences.getBoolean2("com.soltato.xch", false));
    }
}
