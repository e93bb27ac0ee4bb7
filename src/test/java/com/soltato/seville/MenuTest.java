/*
 * Opens the menu from the bottom bar and works through its four items: a support mail, the
 * used-libraries list, the privacy page and settings. It also checks the toast shown when no mail
 * app exists, and that a running download blocks the menu. The menu's list and title views are
 * reused as the content changes, so the references taken at the start stay valid.
 */
package com.soltato.seville;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soltato.seville.fragments.SettingsFragment;
import com.soltato.seville.helpers.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu from the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuOffersSupportLibrariesPrivacyAndSettings() {
        Activity activity = AppRunner.startFromLauncher();
        activity.findViewById(R.id.main_menu).performClick();
        AppRunner.settle();
        ListView list = activity.findViewById(R.id.menu_lv);
        TextView title = activity.findViewById(R.id.menu_title);
        assertEquals("Menu", title.getText().toString());
        assertEquals(4, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI carries the app id 813 in a URL-encoded subject and an empty body.
        assertEquals("mailto:info@vendor.example?subject=Question%20about%20map%20(813)&body=", mail.getDataString());

        shadowOf(list).performItemClick(1);
        // Item 1 swaps the same list's contents in place; closing then returns to the menu instead
        // of closing it.
        assertEquals("Used libraries", title.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        TextView notice = list.getAdapter().getView(0, null, list).findViewById(R.id.used_libraries_title);
        assertEquals("Graphhopper", notice.getText().toString());
        activity.findViewById(R.id.menu_close).performClick();
        assertEquals("Menu", title.getText().toString());

        shadowOf(list).performItemClick(2);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://vendor.example/web/privacy.html", privacy.getDataString());

        // With no mail app installed the support item shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(list).performItemClick(0);
        assertEquals("Error. No email client", ShadowToast.getTextOfLatestToast());

        shadowOf(list).performItemClick(3);
        AppRunner.settle();
        FragmentActivity host = (FragmentActivity) activity;
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("settings_tag") instanceof SettingsFragment);

        // At the top level, close removes the whole menu, so its list view is gone.
        activity.findViewById(R.id.menu_close).performClick();
        AppRunner.settle();
        assertNull(activity.findViewById(R.id.menu_lv));
    }

    @Test
    public void menuIsBlockedWhileADownloadRuns() {
        // Any nonzero download_id counts as a running download, even with no request in the
        // manager.
        Preferences.setLong("download_id", 7L);
        Activity activity = AppRunner.startFromLauncher();
        activity.findViewById(R.id.main_menu).performClick();
        AppRunner.settle();
        // A dialog shows instead of the menu.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.findViewById(R.id.menu_lv));
    }
}
