/*
 * Converts dp to unrounded pixels: 10 dp at density 1.5 gives 15.0.
 */
package com.pritalia.ui.utils;

import android.content.Context;

public class ScreenUtils {

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
