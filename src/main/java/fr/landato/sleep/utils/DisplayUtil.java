/*
 * Converts dp sizes to pixels.
 */
package fr.landato.sleep.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to pixels at the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dipValue * scale + 0.5f);
    }
}
