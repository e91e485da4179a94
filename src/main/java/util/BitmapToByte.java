/*
 * Encodes a bitmap as PNG bytes collected in memory, so the whole image is held in one array.
 */
package util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapToByte {

    /**
     * The image as PNG bytes.
     */
    public static byte[] convert(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }
}
