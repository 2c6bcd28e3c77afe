package com.melneria.pic.blender.effects.multitouch.sticker;

import android.graphics.Canvas;

/**
 * One item on the sticker view, with its place (centre), size (scale) and angle (degrees). A new
 * sticker has no place until the view gives it one.
 */
public abstract class Sticker {
    private boolean placed = false;
    private float centerX, centerY;
    private float scale = 1f;
    private float angle = 0f;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the unscaled content with its top left corner at 0, 0. */
    protected abstract void drawContent(Canvas canvas);

    public boolean isPlaced() {
        return placed;
    }

    public void setPosition(float centerX, float centerY, float scale, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        this.angle = angle;
        // Any call marks the sticker placed, even at 0, 0 with scale 1 and angle 0.
        placed = true;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }

    public float getAngle() {
        return angle;
    }

    public void draw(Canvas canvas) {
        // Saving and restoring leaves the canvas unchanged for the next sticker. The steps go in
        // this order: move to the centre, turn, scale, then shift back by half the size so the
        // content's middle sits on the centre.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scale, scale);
        canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    /** Whether the point, in view coordinates, lies on the sticker as it is placed and turned. */
    public boolean contains(float x, float y) {
        double radians = Math.toRadians(angle);
        float dx = x - centerX;
        float dy = y - centerY;
        // Undoes draw: turns the offset back by the angle and divides by the scale. A 100 x 50
        // sticker at scale 2 and angle 0 contains the point 90 px right of centre, since 45 <= 50.
        double localX = (dx * Math.cos(radians) + dy * Math.sin(radians)) / scale;
        double localY = (dy * Math.cos(radians) - dx * Math.sin(radians)) / scale;
        // At scale 0 the division gives infinity or NaN, so the check fails and nothing is hit.
        return Math.abs(localX) <= getWidth() / 2f && Math.abs(localY) <= getHeight() / 2f;
    }
}
