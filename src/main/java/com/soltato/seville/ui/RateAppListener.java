/*
 * Handles the rate button of the controller's rate dialog by opening this app's store page. It
 * tries a market URI first, then the web store address. It sets "rated_clicked" in Preferences
 * only when one of them starts.
 */
package com.soltato.seville.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.soltato.seville.helpers.Preferences;

public final class RateAppListener implements DialogInterface.OnClickListener {

    //
    // Context
    //

    final MainScreenController controller;

    //
    // Constructor
    //

    public RateAppListener(MainScreenController controller) {
        this.controller = controller;
    }

    //
    // DialogInterface.OnClickListener
    //

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String pkg = controller.activity.getPackageName();
        String url = "market://details?id=" + pkg;
        try {
            controller.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (ActivityNotFoundException e1) {
            // Without a store app, the same page opens in a browser; without either, nothing opens.
            url = "http://play.google.com/store/apps/details?id=" + controller.activity.getPackageName();
            try {
                controller.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (ActivityNotFoundException e2) {
                // Returning here leaves rated_clicked unchanged, so the flag is set only after a
                // page actually opened.
                return;
            }
        }

        // Reached after either startActivity succeeds.
        Preferences.setBoolean("rated_clicked", true);
    }

}
