/*
 * Produces thumbnails. createImageThumbnail decodes a subsampled image with decodeSampledBitmap,
 * rotates it upright by the angle from getExifRotation, then center-crops it to the requested
 * size. createVideoThumbnail crops a mini frame taken from the video. Both return null when any
 * step throws. scaleBitmap stretches a bitmap onto a new canvas without keeping its aspect ratio.
 */
package pub.dat.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;

public class UtilThumb {

    /**
     * A failed decode yields null, whose getWidth call then throws into the catch, so unreadable
     * files give null. The rotated intermediate is recycled only when extractThumbnail returned a
     * different bitmap, so the returned bitmap is not one that was recycled here.
     */
    public static Bitmap createImageThumbnail(String filePath, int width, int height) {
        try {
            Bitmap bitmap = decodeSampledBitmap(filePath, width, height);
            int rotation = getExifRotation(filePath);
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            if (bitmap != thumbnail) {
                bitmap.recycle();
            }
            return thumbnail;
        } catch (Exception e) {
        }
        return null;
    }

    public static Bitmap createVideoThumbnail(String path, int w, int h) {
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            return ThumbnailUtils.extractThumbnail(bitmap, w, h);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float w, float h) {
        // Scales x and y separately: 200x100 into 100x100 uses factors 0.5 and 1.0, so the aspect
        // ratio can change. w and h are truncated to whole pixels.
        Bitmap newBmp = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        float scaleXTimes = w / bitmap.getWidth();
        float scaleYTimes = h / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleXTimes, scaleYTimes, 0, 0);
        Canvas canvas = new Canvas(newBmp);
        //Canvas对象的setMatrix()方法传入Matrix对象，这时Canvas对象就具有了缩放功能
        canvas.setMatrix(matrix);
        //把原图绘制到Canvas
        canvas.drawBitmap(bitmap, 0, 0, new Paint(
                Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return newBmp;
    }

    /**
     * Decodes an image subsampled toward the requested width and height.
     *
     * @param path Image path
     * @param rWidth the width requested
     * @param rHeight the height requested
     * @return Bitmap The scaled bitmap
     */
    public static Bitmap decodeSampledBitmap(String path, int rWidth, int rHeight) {
        // The first pass with inJustDecodeBounds reads only the dimensions. Example: 4000x3000 at
        // 400x400 gives min(10, 7) = 7, which the decoder rounds down to a power of two, 4,
        // decoding 1000x750. An image smaller than requested gives 0 and decodes at full size. A
        // zero rWidth or rHeight throws ArithmeticException.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        int scale = Math.min(options.outWidth / rWidth, options.outHeight / rHeight);
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Only the three plain rotations map to degrees; a missing tag, an unreadable file or a
     * mirrored orientation gives 0.
     */
    public static int getExifRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            // Do nothing
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            }
        }
        return 0;
    }

}
