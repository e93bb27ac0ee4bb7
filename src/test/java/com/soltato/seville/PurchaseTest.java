/*
 * Checks that Route here on a long-pressed map spot offers the upgrade, and that buying it marks
 * the app as paid. The product JSON given to d_2.setTestResult supplies the price text shown on
 * the buy button. After the purchase, the app shows a toast and stores true under the product id
 * in Preferences.
 */
package com.soltato.seville;

import android.Manifest;
import android.app.Application;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.d_2;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.soltato.seville.helpers.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Runs after each test and sets code 3 with no product or purchase, replacing the values the
     * test below sets.
     */
    @After
    public void unpaid() {
        d_2.setTestResult(3, null, null);
    }

    /** "Route here" on a long-pressed spot asks for the upgrade; buying it makes the app paid. */
    @Test
    public void routeHereOffersTheUpgradeAndBuyingItMakesTheAppPro() {
        // Code 0 with a product priced 160 RUB and a purchase in state 1 that is already
        // acknowledged; the price reappears verbatim on the buy button.
        d_2.setTestResult(0, "{\"productId\":\"com.soltato.xch\",\"price\":\"160 RUB\"}",
                "{\"productId\":\"com.soltato.xch\",\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":true}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = (MainActivity) AppRunner.startFromLauncher();

        activity.mapboxMap.performMapLongClick(new LatLng(37.39, -5.99));
        // Settling lets the place sheet for the long-pressed spot appear before its route button
        // is clicked.
        AppRunner.settle();
        activity.findViewById(R.id.info_route).performClick();
        AppRunner.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buy for 160 RUB", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle();

        assertEquals("You are PRO now", ShadowToast.getTextOfLatestToast());
        // The purchase is recorded as a boolean under the product id, with false as the default
        // when absent.
        assertTrue(Preferences.getBoolean2("com.soltato.xch", false));
    }
}
