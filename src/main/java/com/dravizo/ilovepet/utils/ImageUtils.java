/*
 * Shrinks pictures before they are used, for example before upload. The result is written as a new
 * JPEG in the screen cache folder, and the original file is never changed.
 */
package com.dravizo.ilovepet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravizo.ilovepet.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Writes a JPEG copy of the picture at path, scaled down to fit maxWidth x maxHeight, and
     * returns the copy's path; path itself when it can't be read or written.
     */
    public static String decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return path;
        }
        // Never above 1, so small pictures are not enlarged. For 4000x3000 into 1000x1000, scale =
        // min(1, 0.25, 0.333) = 0.25.
        float scale = Math.min(1f, Math.min((float) maxWidth / sourceWidth,
                (float) maxHeight / sourceHeight));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the decoded width would still reach the target width. For
        // a width of 4000 and a target of 1000, it stops at 4, which decodes 1000x750. When scale
        // is 1, it stays at 1.
        while (sourceWidth / (options.inSampleSize * 2) >= sourceWidth * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // At least 1 pixel on each side, so a tiny scale cannot produce an empty bitmap.
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        // The exact resize runs only when sampling missed the target. In the 4000x3000 example,
        // both sides already match.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File dir = new File(Contants.SCREEN_CACHE_PATH);
        dir.mkdirs();
        // The timestamp prefix keeps copies of the same file from overwriting each other.
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName());
        try {
            FileOutputStream stream = new FileOutputStream(out);
            // Quality 85 of 100. The copy is JPEG even when the source was another format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return out.getAbsolutePath();
    }
}
