package com.nortetia.data.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ToolsImage {

    /**
     * Create thumbnail of image as data byte Array.
     * A zero width or height is calculated from the other one keeping the aspect ratio.
     */
    public static byte[] createThumbnail(File file, int width, int height) throws Exception {

        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

        // Integer division truncates. For example, an 800x600 image with width 200 gives height
        // 150.
        if (height == 0) height = bitmap.getHeight() * width / bitmap.getWidth();

        // This runs after the height step, so if both width and height are zero, both stay zero.
        width = width == 0 ? bitmap.getWidth() * height / bitmap.getHeight() : width;

        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, width, height, false);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }
}
