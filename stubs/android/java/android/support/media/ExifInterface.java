/*
 * Stand-in for the support library's ExifInterface (com.android.support:exifinterface), which
 * Picasso 2.71828 calls to read the orientation of an image file and which no registry reached
 * here serves. Only the members Picasso calls; the answers come from the platform's
 * android.media.ExifInterface, of which that library is a copy.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface {
    public static final String TAG_ORIENTATION = "Orientation";
    public static final int ORIENTATION_NORMAL = 1;

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
