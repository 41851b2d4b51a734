/*
 * Converts dip to whole pixels.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.util.TypedValue;

public class ImageUtils {

    public static int convertDiptoPix(int dip, Context context) {
        // The cast truncates: 10 dip at density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
