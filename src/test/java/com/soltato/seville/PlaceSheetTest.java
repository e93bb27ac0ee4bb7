/*
 * One long walk through the place sheet. It taps marker 2001 and checks the title, the language
 * buttons, copy and the free build's "more" dialog, then saves the place as a favourite with a
 * star icon and edits it with an invalid and a valid latitude. After that come a long-press sheet
 * and removing the favourite, and finally the paid build opens the detail page. Every step keeps
 * the state left by the one before, in main, StoredData and the preferences, so the order cannot
 * change. tap and click settle the looper after each action.
 */
package com.soltato.seville;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.soltato.seville.db.Point;
import com.soltato.seville.fragments.DetailFragment;
import com.soltato.seville.fragments.EditFragment;
import com.soltato.seville.fragments.InfoFragment;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;
import com.soltato.seville.helpers.StoredData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.soltato.seville.MapScreen.fragment;
import static com.soltato.seville.MapScreen.markers;
import static com.soltato.seville.MapScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The place sheet from a marker tap and from a long press, with favourites and edit. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSheetTest {

    /**
     * Set by the test before tap or click is used.
     */
    private MainActivity main;

    /**
     * Taps the first marker carrying the id and returns the info sheet's view. It throws if no
     * marker has that title.
     */
    private View tap(String id) {
        main.mapboxMap.performMarkerClick(markers(main, id).get(0));
        AppRunner.settle();
        return ((InfoFragment) fragment(main, "info_tag")).getView();
    }

    /**
     * Returns the root it was given, so a call can be chained on the same sheet.
     */
    private View click(View root, int id) {
        root.findViewById(id).performClick();
        AppRunner.settle();
        return root;
    }

    @Test
    public void markerTapOpensThePlaceSheetAndItsActions() {
        main = (MainActivity) AppRunner.startFromLauncher();
        // The markers tapped below must be among the annotations once the camera sits here at zoom
        // 15.
        main.mapboxMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(37.3858, -5.9931)).zoom(15).build());
        AppRunner.settle();

        // Not a favourite nor in the history: the place comes from the database, in the app language.
        View sheet = tap("2001");
        assertEquals("Seville Cathedral", text(sheet, R.id.info_title));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.info_iv).getVisibility());
        LinearLayout languages = sheet.findViewById(R.id.info_lang_btns);
        // Seven language buttons; the first switches the text to German, as the next check shows.
        assertEquals(7, languages.getChildCount());
        languages.getChildAt(0).performClick();
        assertTrue(text(sheet, R.id.info_text).startsWith("Die größte gotische Kathedrale"));
        click(sheet, R.id.info_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Seville Cathedral", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(sheet, R.id.info_more_button);
        // In the free build "more" opens a dialog and no detail page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(fragment(main, "detail_tag"));
        ShadowDialog.getLatestDialog().dismiss();

        // Save: a favourite, drawn with the star; its sheet offers remove and edit.
        click(sheet, R.id.info_save);
        assertEquals(2001, (int) StoredData.getFavorites()[0].uid);
        Bitmap star = ((BitmapDrawable) main.getDrawable(R.drawable.star)).getBitmap();
        boolean starred = false;
        for (Marker marker : markers(main, "2001")) {
            // Save adds a marker, so any marker titled 2001 whose bitmap equals the star drawable
            // proves the favourite is drawn.
            starred |= marker.getIcon().getBitmap().sameAs(star);
        }
        assertTrue(starred);
        sheet = tap("2001");
        assertEquals("Remove", text(sheet, R.id.info_save));
        click(sheet, R.id.info_edit);

        // Edit: a latitude that is not a number shows its error and saves nothing.
        View form = ((EditFragment) fragment(main, "edit_tag")).getView();
        ((EditText) form.findViewById(R.id.edit_name)).setText("My cathedral");
        ((EditText) form.findViewById(R.id.edit_lat)).setText("north");
        click(form, R.id.edit_save);
        // The failed check leaves the stored favourite untouched, name included.
        assertEquals("Wrong latitude", ((TextInputLayout) form.findViewById(R.id.edit_lat_layout)).getError().toString());
        assertEquals("Seville Cathedral", StoredData.getFavorites()[0].name);
        ((EditText) form.findViewById(R.id.edit_lat)).setText("37.39");
        click(form, R.id.edit_save);
        Point favourite = StoredData.getFavorites()[0];
        // Only name and latitude were typed; the longitude -5.9931 kept its earlier value.
        assertEquals("My cathedral 37.39 -5.9931", favourite.name + " " + favourite.lat + " " + favourite.lng);
        assertNull(fragment(main, "edit_tag"));

        // A long press: a sheet for that point, titled with its coordinates, not saved.
        main.mapboxMap.performMapLongClick(new LatLng(37.39, -5.99));
        AppRunner.settle();
        sheet = ((InfoFragment) fragment(main, "info_tag")).getView();
        // A long-pressed point is titled with its coordinates to four decimals, and it is not
        // saved.
        assertEquals("37.3900, -5.9900", text(sheet, R.id.info_title));
        assertEquals("Save", text(sheet, R.id.info_save));
        // A plain map click comes before the marker is tapped again.
        main.mapboxMap.performMapClick(new LatLng(37.39, -5.99));
        AppRunner.settle();

        // Remove takes the favourite away.
        click(tap("2001"), R.id.info_save);
        assertEquals(0, StoredData.getFavorites().length);

        // Paid: "more" opens the detail page of the place.
        Preferences.setBoolean(AppPaths.getAppPackage(), true);
        click(tap("2002"), R.id.info_more_button);
        DetailFragment detail = fragment(main, "detail_tag");
        assertNotNull(detail);
        assertEquals("Giralda", text(detail.getView(), R.id.detail_title));
    }
}
