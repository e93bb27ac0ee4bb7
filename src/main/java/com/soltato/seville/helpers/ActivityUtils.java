/*
 * Shows and hides the soft keyboard through the input method service; hiding needs a view for its
 * context and window token, and showing needs the view focused first.
 */
package com.soltato.seville.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ActivityUtils
{
    public static void hideKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new view that is not attached to any window stands in for it.
        if (view == null)
        {
            view = new View(activity);
        }
        hideKeyboardFrom(view);
    }

    public static void hideKeyboardFrom(View view)
    {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; the call is then skipped.
        if (manager != null)
        {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view)
    {
        // Focus comes first because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
        {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
