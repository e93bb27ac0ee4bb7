/*
 * Opens an email draft whose subject includes the stored active_app_id, using ACTION_SENDTO with a
 * mailto URI. If no app handles the intent, it shows a toast instead.
 */
package com.soltato.seville.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.soltato.seville.helpers.Preferences;

public final class SendEmailListener implements DialogInterface.OnClickListener {

    //
    // Context
    //

    final MainScreenController controller;

    //
    // Constructor
    //

    public SendEmailListener(MainScreenController controller) {
        this.controller = controller;
    }

    //
    // DialogInterface.OnClickListener
    //

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The subject and body are percent-encoded. With active_app_id "abc" the subject becomes
        // Question%20about%20map%20(abc), because Uri.encode keeps parentheses. A missing id
        // leaves empty parentheses.
        String urlString = "mailto:info@support.example?subject=" +
                Uri.encode("Question about map (" + Preferences.getString2("active_app_id","") + ")") +
                "&body=" + Uri.encode("");

        // SENDTO with mailto data resolves only to apps that handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(urlString));
        try {
            controller.activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // A toast replaces the draft, so the tap fails visibly rather than throwing.
            Toast toast = Toast.makeText(controller.activity, "Error. No email client", Toast.LENGTH_LONG);
            toast.show();
        }
    }

}
