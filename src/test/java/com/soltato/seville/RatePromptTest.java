/*
 * Checks the rate prompt shown at start-up by setting start_counter before each launch, then
 * inspecting the dialogs shown and the intents started. A counter of 3 gives no prompt on that
 * launch, while the next launch prompts, as does a launch with the counter set to 4. The first
 * test follows the Rate button to the market link and checks that rated_clicked stops later
 * prompts. The second registers a browser for the web store page so the app falls back to it, then
 * checks the mail link behind the negative button.
 */
package com.soltato.seville;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.soltato.seville.helpers.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate prompt on every fourth start until "rate" was chosen. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Test
    public void promptOnTheFourthStartOpensTheStorePageUntilRated() {
        Preferences.setInt("start_counter", 3);
        AppRunner.startFromLauncher();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        Activity activity = AppRunner.startFromLauncher();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.soltato.seville", store.getDataString());
        assertTrue(Preferences.getBoolean2("rated_clicked", false));

        // Once rated, the eighth start shows no prompt.
        Preferences.setInt("start_counter", 8);
        AppRunner.startFromLauncher();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutStoreAppTheWebPageOpensAndWriteToUsSendsMail() {
        Preferences.setInt("start_counter", 4);
        Activity activity = AppRunner.startFromLauncher();
        // Only this web URL gets a resolving activity, so once activity checks are on the market
        // link has no handler and the app opens the web page instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.soltato.seville"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities true, Robolectric throws when a started intent matches no activity,
        // which forces the fallback path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Preferences.getBoolean2("rated_clicked", false));

        // Turned off again so that the mail intent, which has no registered handler, can still be
        // started and recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The negative button starts a mailto intent whose URL-encoded subject carries the region
        // id 813 and whose body is empty.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();
        assertEquals("mailto:info@support.example?subject=Question%20about%20map%20(813)&body=",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
