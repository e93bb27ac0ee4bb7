/*
 * A dialog button handler that starts ChangeRegionActivity from the controller's activity.
 * showInfoDialog attaches it to its OK button.
 */
package com.soltato.seville.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.soltato.seville.activities.ChangeRegionActivity;

public final class OpenRegionListener implements DialogInterface.OnClickListener {

    //
    // Context
    //

    final MainScreenController controller;

    //
    // Constructor
    //

    public OpenRegionListener(MainScreenController controller) {
        this.controller = controller;
    }

    //
    // DialogInterface.OnClickListener
    //

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button using this listener opens the same screen.
        Intent intent = new Intent(controller.activity, ChangeRegionActivity.class);
        controller.activity.startActivity(intent);
    }

}
