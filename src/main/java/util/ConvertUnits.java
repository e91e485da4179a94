/*
 * Converts density-independent pixels to pixels, rounding to the nearest; a null context gives 0.
 */
package util;

import android.content.Context;

public class ConvertUnits {

    public static int dp2px(Context context, int dp) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
