package com.melneria.pic.blender.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Cuts an image to the drawn pixels of a shape layer.
 */
public class ShapeMerger {

    /**
     * Returns a new bitmap of the image's size holding the image's pixels where the shape layer
     * is drawn and transparent everywhere else.
     */
    public static Bitmap merge(Bitmap image, Bitmap shapeLayer) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The shape goes down first, at 0, 0. Any part of a larger layer past the image's edges is
        // dropped.
        canvas.drawBitmap(shapeLayer, 0, 0, null);
        Paint paint = new Paint();
        // SRC_IN keeps the image only where the shape already has alpha. The shape's own colour
        // never shows, so black and white both count.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, paint);
        return result;
    }
}
