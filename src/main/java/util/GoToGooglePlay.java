package util;

import android.app.Activity;

public class GoToGooglePlay {

    /**
     * Opens this app's page in the store app.
     */
    public static void goToThisApp(Activity activity) {
        OpenUrl.open(activity, "market://details?id=" + activity.getPackageName());
    }
}
