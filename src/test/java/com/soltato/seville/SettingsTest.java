/*
 * Drives the settings screen through the main menu as a user would and checks that the analytics
 * and miles choices reach Preferences at once. It then picks a new language and follows the
 * restart it causes by opening the recorded StartActivity intent and the activity that one starts.
 * The resulting map screen, attractions list and search categories are checked for Spanish text,
 * and the reopened settings for the stored analytics choice.
 */
package com.soltato.seville;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.soltato.seville.activities.StartActivity;
import com.soltato.seville.helpers.Preferences;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the menu; a new language restarts the app in that locale. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStoreChoicesAndLanguageRestartsTheApp() {
        Activity activity = AppRunner.startFromLauncher();
        activity.findViewById(R.id.main_menu).performClick();
        AppRunner.settle();
        // Position 3 of the menu list is the entry this test treats as settings; the same position
        // reopens it at the end.
        shadowOf((ListView) activity.findViewById(R.id.menu_lv)).performItemClick(3);
        AppRunner.settle();

        activity.findViewById(R.id.preferences_send_analytics).performClick();
        // The default passed here is true, so reading false proves the click wrote the preference
        // rather than the default showing through.
        assertFalse(Preferences.getBoolean2("send_analytics", true));
        // The first FirebaseAnalytics log entry shows the switch also turned collection off in the
        // analytics library, not only in Preferences.
        assertEquals("setAnalyticsCollectionEnabled: false", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        activity.findViewById(R.id.preferences_radio_group_miles).performClick();
        assertTrue(Preferences.getBoolean2("is_mil", false));

        // Checked before the language change so that the intent read afterwards can only have come
        // from that change.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((Spinner) activity.findViewById(R.id.preferences_spinner)).setSelection(4);
        AppRunner.settle();
        // Position 4 of the language spinner must store "es"; if the spinner's entries are
        // reordered this index has to change with them.
        assertEquals("es", Preferences.getString2("saved_lang", ""));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // The settings host finishes itself, so the restart replaces it instead of stacking on top
        // of it.
        assertTrue(activity.isFinishing());

        Activity start = AppRunner.open(restart);
        // StartActivity, opened from the restart intent, starts the next activity in turn, which
        // must be MainActivity running under the saved locale.
        Activity main = AppRunner.open(shadowOf(start).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The region banner, place texts and category labels now come in Spanish.
        ((MainActivity) main).mapboxMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(37.0, -5.0)).zoom(10.0).build());
        AppRunner.settle();
        // The camera was moved to 37.0, -5.0 at zoom 10 so that the banner has a region to name,
        // and that name must come in its Spanish form.
        assertEquals("Andalucía", ((TextView) main.findViewById(R.id.main_region_name)).getText().toString());
        main.findViewById(R.id.main_attractions).performClick();
        AppRunner.settle();
        main.findViewById(R.id.main_show_attractions_list).performClick();
        AppRunner.settle();
        // texts() builds every row through the adapter, so rows the ListView has not laid out are
        // checked too.
        String places = texts(main.findViewById(R.id.attractions_list_lv), R.id.attractions_adapter_title);
        assertTrue(places, places.contains("Catedral de Sevilla;"));
        main.findViewById(R.id.attractions_list_close).performClick();
        main.findViewById(R.id.main_search).performClick();
        AppRunner.settle();
        String categories = texts(main.findViewById(R.id.search_fragment_lv), R.id.action_bar_search_tv);
        assertTrue(categories, categories.contains("Museos;"));

        // Reopened, the settings show the stored analytics choice.
        main.findViewById(R.id.main_menu).performClick();
        AppRunner.settle();
        shadowOf((ListView) main.findViewById(R.id.menu_lv)).performItemClick(3);
        AppRunner.settle();
        // The switch belongs to the newly created activity, so its state comes from the stored
        // preference, not from the view the first click changed.
        assertFalse(((Switch) main.findViewById(R.id.preferences_send_analytics)).isChecked());
    }

    /**
     * Joins the text of the view textId in each adapter row as "text;"; a row without that view
     * adds nothing, and passing null as the recycled view asks the adapter for a fresh view per
     * row. The trailing ";" lets callers match whole labels such as "Museos;".
     */
    private static String texts(ListView list, int textId) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.append(text == null ? "" : text.getText() + ";");
        }
        return texts.toString();
    }
}
