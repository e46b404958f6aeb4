/*
 * Prepares a picture file for upload: readPictureDegree reads the EXIF rotation, getSmallBitmap
 * decodes the file at a reduced size, rotateBitmap turns a bitmap by a number of degrees, and
 * compressBmpToFile writes a bitmap as JPEG near a 100 KB target. The methods share no state. The
 * degree that readPictureDegree returns is the kind of value rotateBitmap takes.
 */
package com.torranor.banktl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for uploads: read the EXIF rotation, decode scaled down, rotate, compress to a file.
 */
public class PictureUtil {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;
    private static final int MAX_KB = 100;

    /**
     * Maps the EXIF orientation tag to degrees. Mirrored or other orientations, a missing tag and
     * an unreadable file all give 0, which rotateBitmap treats as no turn.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Decodes the file with a power-of-two sample size so that it fits about 480x800. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample only while the next halving still leaves both sides at or above
        // 480x800. For example, 2000x3000 goes to sample 2 (1000x1500); sample 4 would give
        // 500x750, under 800 high, so it stops at 2. Any picture under 960 wide or 1600 high keeps
        // sample 1.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH && options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // Must be cleared, or the second decode would again fill in only the bounds and return no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels. The result is a new bitmap, and the input is
        // not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap to the file as JPEG, lowering the quality until it is under about 100 KB. */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer KB, so the loop runs while the JPEG is at least 101*1024 bytes. Quality steps
        // 90, 80, … 10, which is nine tries at most; at 10 the bytes are written whatever their
        // size.
        while (baos.size() / 1024 > MAX_KB && quality > 10) {
            // Reset before each retry, so the new JPEG replaces the old bytes instead of being
            // appended after them.
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Write errors are only printed and are not passed on to the caller.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            baos.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
