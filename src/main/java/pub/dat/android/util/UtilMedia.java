/*
 * Static helpers that move images between Bitmap, JPEG or PNG bytes, Base64 text and files, render
 * QR codes, read the display size, and list device photos or videos from MediaStore.
 * bitmapToBase64 chains bitmapToJpegBytes into encodeBase64, and decodeBase64Bitmap reads the
 * data-URL form back. The loading, saving, decoding and QR methods catch their exceptions and log
 * or print them, returning null where they return anything. createQrCode catches only
 * WriterException. The class keeps no state beyond the log tag.
 */
package pub.dat.android.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.dat.android.sys.NotProguard;
import pub.dat.android.ui.common.ChooseMediaActivity;

public class UtilMedia {

    public static String TAG = "UtilMedia";

    public static String bitmapToBase64(Bitmap bitmap) {
        byte[] bFile = bitmapToJpegBytes(bitmap);
        return encodeBase64(bFile);
    }

    /**
     * Compresses at JPEG quality 80 into memory; JPEG has no alpha channel, so transparent pixels
     * lose their transparency.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        return baos.toByteArray();
    }

    /**
     * Decodes the whole file at full size; the stream is closed by try-with-resources. A missing
     * file or stream error is logged and gives null, and BitmapFactory itself returns null for
     * unreadable image data.
     */
    public static Bitmap loadBitmap(String imageFile) {
        try {
            try (FileInputStream in = new FileInputStream(imageFile)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Creates the file if it is absent and overwrites its bytes. The quality argument 0 has no
     * effect because PNG is lossless. Errors are only logged, so callers cannot tell whether the
     * write happened.
     */
    public static void saveBitmapAsPng(Bitmap bmp, String savePath) {
        try {
            File file = new File(savePath);
            file.createNewFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 0, baos);
            byte[] bFile = baos.toByteArray();

            FileOutputStream out = new FileOutputStream(file);
            out.write(bFile);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Expects a data URL of the form "data:image/png;base64,<payload>" and decodes only the second
     * comma-separated piece. Input without a comma throws inside the try and returns null.
     */
    public static Bitmap decodeBase64Bitmap(String dataUrl) {
        Bitmap bitmap = null;
        try {
            byte[] decodedString = Base64.decode(dataUrl.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Base64.DEFAULT inserts line breaks into long output; null input gives null.
     */
    public static String encodeBase64(final byte[] input) {
        if (input == null)
            return null;

        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    /**
     * Builds a QR bitmap of width by height pixels with error correction level M, UTF-8 text and a
     * one-module quiet zone. Encoding errors, such as content too long for a QR code, give null.
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hintMap.put(EncodeHintType.MARGIN, 1);

        BarcodeEncoder qrCodeEncoder = new BarcodeEncoder();
        try {
            return qrCodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, width, height, hintMap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Point getScreenSize(Activity context) {
        WindowManager wm = context.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Shorter side of the default display, e.g. 1080 for a 1080x2340 screen, in portrait or
     * landscape alike.
     */
    public static int getMinScreenSide(Activity context) {
        Point size = getScreenSize(context);
        return size.x > size.y ? size.y : size.x;
    }

    @NotProguard
    public static class VideoItem {
        public String title;
        public String url;
        public String localPath = null;
        public String postUrl;
        public Bitmap postImage;
    }

    /**
     * Queries the image or video store with the newest _ID first. It returns
     * ChooseMediaActivity.DatpubMedia entries only for rows whose file still exists, each marked
     * selected when isCheck is true. The Images column constants are also used for videos, since
     * _ID and DATA share their names across both tables.
     */
    public static List queryMediaList(Context context, boolean isPhoto, boolean isCheck) {
        List list = new ArrayList();

        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (!isPhoto) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = context.getContentResolver().query(
                contentUri, null, null, null, MediaStore.Images.Media._ID + " desc");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the provider exposes no DATA column; rows that
                // point at deleted files are skipped by the exists check below.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                File file = new File(path);
                if (file.exists()) {
                    ChooseMediaActivity.DatpubMedia dm = new ChooseMediaActivity.DatpubMedia();
                    dm.filePath = path;
                    dm.size = file.length();
                    dm.modifiedTime = file.lastModified();
                    dm.displayName = UtilString.getFileName(path);
                    dm.title = UtilString.getFileExtension(path);
                    dm.isVideo = file.isDirectory();
                    dm.selected = isCheck;

                    list.add(dm);
                }
            }
        }
        // A null cursor just gives an empty list.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
