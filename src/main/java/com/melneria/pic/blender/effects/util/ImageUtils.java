package com.melneria.pic.blender.effects.util;

import android.graphics.Bitmap;

public class ImageUtils {

    public enum ScaleType {
        /** Largest size, aspect ratio kept, that fits inside the bounds. */
        FIT
    }

    /**
     * Scales the bitmap to the largest size that fits in maxWidth x maxHeight with its aspect
     * ratio kept; a small bitmap is scaled up.
     */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight, ScaleType scaleType) {
        // Takes the smaller ratio so both sides fit. A 200 x 100 bitmap into 100 x 100 gives
        // min(0.5, 1) = 0.5, so 100 x 50.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight());
        // The floor of 1 keeps a very thin side from rounding to 0, which createScaledBitmap
        // rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
