/*
 * Wraps a bitmap in a density-aware drawable. The drawable's intrinsic size becomes the sticker's
 * width and height, so the base class can place, scale and turn it.
 */
package com.melneria.pic.blender.effects.multitouch.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker drawn from a bitmap, sized for the screen's density.
 */
public class BitmapSticker extends Sticker {
    private BitmapDrawable drawable;

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        drawable = new BitmapDrawable(resources, bitmap);
        // Bounds must be set because a drawable with empty bounds draws nothing. They start at 0,
        // 0, as drawContent requires.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }
}
