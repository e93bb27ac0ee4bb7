/*
 * Starts the app from the launcher, lets the first-run install finish and prints the visible texts
 * of the screen. It also prints the texts of any dialog still showing. When the main screen's map
 * exists it prints the camera target and zoom, then every marker's title and position, ending with
 * the marker count. Nothing is asserted, so the output is for reading.
 */
package com.soltato.seville;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: runs the app under Robolectric (its host here) from the launcher, lets the
 * first-run install finish and prints what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Activity activity = AppRunner.startFromLauncher();
        System.out.println("=== Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed; a dismissed one is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The checks let the print run when the start ends on another screen or before the map
        // exists.
        if (activity instanceof MainActivity && ((MainActivity) activity).mapboxMap != null) {
            MainActivity main = (MainActivity) activity;
            System.out.println("=== Map camera: " + main.mapboxMap.getCameraPosition().target + " zoom " + main.mapboxMap.getCameraPosition().zoom);
            int markers = 0;
            for (Annotation annotation : main.mapboxMap.getAnnotations()) {
                if (annotation instanceof Marker) {
                    Marker marker = (Marker) annotation;
                    System.out.println("marker: " + marker.getTitle() + " " + marker.getPosition());
                    markers++;
                }
            }
            System.out.println("=== Markers on the map: " + markers);
        }
    }

    /**
     * Walks the view tree depth first. A view that is not shown cuts off its whole subtree,
     * because isShown is false for every child of a hidden parent.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The resource entry name prefixes the text when the view has an id, so lines can be
            // matched to layout ids.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
