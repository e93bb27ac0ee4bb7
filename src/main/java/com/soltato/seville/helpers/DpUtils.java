/*
 * Converts density-independent pixels to pixels using the application's display density, e.g. 16
 * dp at density 2.0 gives 32 px.
 */
package com.soltato.seville.helpers;

import android.content.res.Resources;
import android.util.TypedValue;

import com.soltato.seville.MyApplication;

public final class DpUtils
{
    public static float dpToPx(float dp)
    {
        Resources resources = MyApplication.getInstance().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
