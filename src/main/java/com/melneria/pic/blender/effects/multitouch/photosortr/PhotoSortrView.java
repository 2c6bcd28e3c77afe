package com.melneria.pic.blender.effects.multitouch.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melneria.pic.blender.effects.multitouch.sticker.Sticker;

import java.util.ArrayList;

/**
 * Draws the stickers in list order, the last on top. One finger drags the topmost sticker under
 * it; two fingers scale it and, unless the centre key has switched turning off, turn it.
 */
public class PhotoSortrView extends View {
    private ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private Sticker touched;
    private boolean turnEnabled = true;
    // The fingers (centre, span, angle) and the touched sticker's pose when the gesture began or
    // a finger went down or up; each move is applied to that pose.
    private float startX, startY, startSpan, startAngle;
    private float startCenterX, startCenterY, startScale, startStickerAngle;

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given stickers. One not yet placed goes to the middle of the view; the others
     * keep their place, size and angle.
     */
    public void loadStickers(Context context, ArrayList<Sticker> stickers) {
        // The list is copied, so later additions to the caller's list need another call. The
        // Sticker objects are shared, though, so a moved sticker is moved for the caller too.
        this.stickers = new ArrayList<Sticker>(stickers);
        for (Sticker sticker : stickers) {
            if (!sticker.isPlaced()) {
                // Before layout getWidth and getHeight are 0, so a sticker loaded that early sits
                // at 0, 0.
                sticker.setPosition(getWidth() / 2f, getHeight() / 2f, 1f, 0f);
            }
        }
    }

    /** Switches two fingers between scaling with turning and scaling alone. */
    public void handleCenterKey() {
        turnEnabled = !turnEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // Searches from the end of the list, which is drawn on top, so with overlapping
                // stickers the visible one is picked.
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        touched = stickers.get(i);
                    }
                }
                // Each finger going down re-bases the gesture on the current pose, so adding a
                // finger never makes the sticker jump.
                startGesture(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger is still in this event. Leaving it out makes the remaining
                // fingers the new baseline.
                startGesture(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    float[] fingers = readFingers(event, -1);
                    float scale = startScale;
                    float angle = startStickerAngle;
                    // With one finger the span is 0, so size and angle stay as they were and
                    // nothing is divided by zero.
                    if (fingers[2] > 0 && startSpan > 0) {
                        scale = startScale * fingers[2] / startSpan;
                        if (turnEnabled) {
                            // For example, fingers turning from 0 to 90 degrees add 90. A crossing
                            // of ±180 gives a step of about 360, which draws the same.
                            angle += fingers[3] - startAngle;
                        }
                    }
                    // Moves the sticker by the fingers' travel. Start centre 100, 100 with the
                    // finger going from 10, 10 to 30, 10 gives 120, 100.
                    touched.setPosition(startCenterX + fingers[0] - startX,
                            startCenterY + fingers[1] - startY, scale, angle);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the sticker so a later move without a new down changes nothing. True is
                // still returned, so the view keeps getting the gesture.
                touched = null;
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent event, int liftedIndex) {
        float[] fingers = readFingers(event, liftedIndex);
        startX = fingers[0];
        startY = fingers[1];
        startSpan = fingers[2];
        startAngle = fingers[3];
        // Over empty space only the finger baseline is kept.
        if (touched != null) {
            startCenterX = touched.getCenterX();
            startCenterY = touched.getCenterY();
            startScale = touched.getScale();
            startStickerAngle = touched.getAngle();
        }
    }

    /**
     * The centre of the fingers that stay down, and the span and angle (degrees) between the
     * first two of them; the span is 0 with one finger.
     */
    private float[] readFingers(MotionEvent event, int liftedIndex) {
        float sumX = 0, sumY = 0;
        float[] firstTwo = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == liftedIndex) {
                continue;
            }
            if (count < 2) {
                firstTwo[2 * count] = event.getX(i);
                firstTwo[2 * count + 1] = event.getY(i);
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // With one finger the second slot stays 0, so dx and dy mean nothing. The span is then 0,
        // and the angle is used only when the span is above 0.
        float dx = firstTwo[2] - firstTwo[0];
        float dy = firstTwo[3] - firstTwo[1];
        float span = count > 1 ? (float) Math.hypot(dx, dy) : 0;
        // Fingers at 74, 64 and 94, 64 give centre 84, 64, span 20 and angle 0. A pointer-up event
        // still holds at least one other finger, so count is never 0 there.
        return new float[]{sumX / count, sumY / count, span, (float) Math.toDegrees(Math.atan2(dy, dx))};
    }
}
