/*
 * Sets a RelativeLayout's height so that, at full screen width, it keeps a given width:height
 * ratio. This lets it act as a placeholder of the right size before an image loads.
 */
package util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ImagePlaceholderDimensions {

    private static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int getScreenWidthPX(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts pixels to whole dp and back, so the result can fall slightly short. For
        // example, 1080 px at density 2.625 gives 411 dp, which converts back to 1079 px.
        return dp2px((int) (displayMetrics.widthPixels / displayMetrics.density), context);
    }

    public static int getScreenWidthDP(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    public static void set(final RelativeLayout relativeLayout, int width, int height) {
        if (relativeLayout.getContext() == null)
            return;

        // Uses integer math. For 16:9 on that screen, 1079 * 9 / 16 = 606 px. width must not be
        // zero.
        final int new_h = getScreenWidthPX(relativeLayout.getContext()) * height / width;

        // Runs later on the UI thread. Only RelativeLayout or LinearLayout params are replaced,
        // at MATCH_PARENT width; any other params type is left unchanged.
        relativeLayout.post(new Runnable() {
            @Override
            public void run() {
                if (relativeLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams)
                    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, new_h));
                else if (relativeLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)
                    relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, new_h));
            }
        });
    }
}
