/*
 * Decodes an image file at a power-of-two reduction, copies it into a mutable bitmap, and draws
 * user, ATM id and the current time along the bottom edge when both values are non-empty. The
 * first pass reads only the size, and that size picks the sample for the second, real decode.
 */
package com.obnedor.utcicrm.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Scales an image down for upload. A camera image (user and ATM id given) is stamped with them
 * and the time.
 */
public class FileCompressing {

    private static final int MAX_SIDE = 816;

    public FileCompressing(Context context) {
    }

    public Bitmap compressImage(String path, String user, String atmId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving again would still leave at least 816 pixels. A
        // 4000-pixel side gives sample 4 and a 1000-pixel result, and any side under 1632 keeps
        // sample 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // The decoded bitmap may be immutable, and the Canvas needs a mutable one.
        Bitmap image = decoded.copy(Bitmap.Config.ARGB_8888, true);
        if (user != null && !user.isEmpty() && atmId != null && !atmId.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.YELLOW);
            paint.setTextSize(Math.max(12, image.getWidth() / 30f));
            String time = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
            Canvas canvas = new Canvas(image);
            canvas.drawText(user + "  " + atmId + "  " + time, 10, image.getHeight() - 10, paint);
        }
        return image;
    }
}
