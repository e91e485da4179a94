/*
 * Starts a view intent so a matching activity opens the given URL.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenUrl {

    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
