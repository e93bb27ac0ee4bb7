package com.soltato.seville;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltato.seville.activities.StartActivity;
import com.soltato.seville.helpers.Preferences;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: settings from the menu; a new language restarts the app in that locale. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStoreChoicesAndLanguageRestartsTheApp() {
        Activity activity = AppRunner.startFromLauncher();
        activity.findViewById(R.id.main_menu).performClick();
        AppRunner.settle();
        shadowOf((ListView) activity.findViewById(R.id.menu_lv)).performItemClick(3);
        AppRunner.settle();

        activity.findViewById(R.id.preferences_send_analytics).performClick();
        assertFalse(Preferences.getBoolean2("send_analytics", true));
        assertEquals("setAnalyticsCollectionEnabled: false", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        activity.findViewById(R.id.preferences_radio_group_miles).performClick();
        assertTrue(Preferences.getBoolean2("is_mil", false));

        assertNull(shadowOf(activity).getNextStartedActivity());
        ((Spinner) activity.findViewById(R.id.preferences_spinner)).setSelection(4);
        AppRunner.settle();
        assertEquals("es", Preferences.getString2("saved_lang", ""));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Activity start = AppRunner.open(restart);
        Activity main = AppRunner.open(shadowOf(start).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Place texts, the region banner and the category labels now come in Spanish.
        MapboxMap map = ((MainActivity) main).mapboxMap;
        Marker cathedral = null;
        for (Annotation annotation : map.getAnnotations()) {
            cathedral = "2001".equals(((Marker) annotation).getTitle()) ? (Marker) annotation : cathedral;
        }
        assertTrue(map.performMarkerClick(cathedral));
        AppRunner.settle();
        assertEquals("Catedral de Sevilla", ((TextView) main.findViewById(R.id.info_title)).getText().toString());
        main.findViewById(R.id.info_close).performClick();
        map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(37.0, -5.0)).zoom(10.0).build());
        AppRunner.settle();
        assertEquals("Andalucía", ((TextView) main.findViewById(R.id.main_region_name)).getText().toString());

        main.findViewById(R.id.main_search).performClick();
        AppRunner.settle();
        ListView categories = main.findViewById(R.id.search_fragment_lv);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View row = categories.getAdapter().getView(i, null, categories);
            TextView label = row.findViewById(R.id.action_bar_search_tv);
            labels.append(label == null ? "" : label.getText() + ";");
        }
        assertTrue(labels.toString(), labels.toString().contains("Museos;"));
    }
}
