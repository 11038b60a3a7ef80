/*
 * Decodes images into bitmaps that fit inside a maximum frame and provides one shared Picasso
 * instance. Decoding first reads only the bounds and picks a power-of-two subsample factor. It
 * then decodes and scales exactly with inscribe, so neither side exceeds the frame and the aspect
 * ratio is kept.
 */
package presentation.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import presentation.gui._root.NortetiaApp;

public class ToolsImage {

    private static Picasso picasso;

    public static Bitmap createBitmapFromByteArray(byte[] array, int maxWidth, int maxHeight) {
        // Non-positive limits, an undecodable array or a zero scaled side all give null.
        if(maxWidth > 0 && maxHeight > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // This bounds-only pass fills outWidth and outHeight without allocating pixels, and
            // calculateInSampleSize reads those values.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(array, 0, array.length, options);
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
            if(bitmap == null)
                return null;

            float[] sizes = inscribe(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
            if(sizes[0]==0 || sizes[1]==0)
                return null;

            if(bitmap.getWidth()!=(int)sizes[0] || bitmap.getHeight()!=(int)sizes[1])
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) sizes[0], (int) sizes[1], true);

            return bitmap;
        }

        return null;
    }

    /**
     * Doubles the factor while either half-dimension divided by it still exceeds its limit.
     * Example: 4000x3000 into 1000x1000 gives halves of 2000 and 1500, so the factor becomes 2
     * (1000 and 750 fit), producing a 2000x1500 decode.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > maxHeight
                    || (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Reads the whole file into memory, sized by its length cast to int, and decodes it with the
     * same fitting rules. I/O errors propagate to the caller.
     */
    public static Bitmap createBitmapFromFile(File file, int frameMaxW, int frameMaxH) throws IOException {
        byte[] byteArray;
        int size = (int) file.length();
        byteArray = new byte[ size ];
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
        buf.read(byteArray, 0, byteArray.length);
        buf.close();
        return createBitmapFromByteArray(byteArray, frameMaxW, frameMaxH);
    }

    /**
     * Lazily builds one Picasso with a logging listener and a memory cache of 20 MiB on Lollipop
     * and later, or 5 MiB before. The method is synchronized so concurrent first calls build it
     * only once.
     */
    public synchronized static Picasso picasso(){
        if(picasso == null){
            Picasso.Builder builder = new Picasso.Builder(NortetiaApp.getAppContext());
            builder.listener((picasso, url, e) ->
                            Log.e("Picasso", "uri path : " + url.getPath() + " uri host : " + url.getHost() + " exception : " + e)
            );
            int maxMemory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 20 : 5;

            builder.memoryCache(new LruCache(1024*1024 * maxMemory));

            picasso = builder.build();

            // The nested picasso() call returns the instance just stored in the field, and that
            // instance also becomes Picasso's global singleton.
            Picasso.setSingletonInstance(picasso());
        }
        return picasso;
    }

    /**
     * Scales the first pair by the smaller of the two target-to-source ratios so that it fits
     * inside the second pair. For example, 2000x1500 into 1000x1000 uses 0.5 and gives 1000x750.
     */
    public static float[] inscribe(float boxWidth, float boxHeight, float width, float height) {

        float scaleWidth = width / boxWidth;
        float scaleHeight = height / boxHeight;
        float scale = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;

        return new float[]{boxWidth * scale, boxHeight * scale};
    }
}
