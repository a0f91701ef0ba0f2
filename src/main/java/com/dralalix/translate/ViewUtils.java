/*
 * Small view helpers: visibility toggles and converting dp to pixels.
 */
package com.dralalix.translate;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class ViewUtils {
    /**
     * Read once, when the class loads, from the system display metrics.
     */
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
