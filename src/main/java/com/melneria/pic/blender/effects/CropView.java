/*
 * Displays the photo unscaled at the view's top left and records one finger's trace as a red path.
 * Down restarts the path, move appends the points, and up closes the path and cuts. The cut
 * intersects the closed path with the photo's rectangle. A non-empty area masks the photo with the
 * filled path, crops it to the area's bounds and passes the piece on.
 */
package com.melneria.pic.blender.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo and lets one finger draw an outline over it. When the finger lifts, the part of
 * the photo inside the closed outline goes to the editor as a sticker, and the cut screen and the
 * edit screen that opened it close. An outline that encloses no area cuts nothing.
 */
public class CropView extends View {
    private Bitmap photo;
    private Path outline = new Path();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropView(Context context, Bitmap photo) {
        super(context);
        this.photo = photo;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(photo, 0, 0, null);
        canvas.drawPath(outline, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                outline.reset();
                outline.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Samples batched into one move event are added before the current point so that
                // fast strokes keep their shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    outline.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                outline.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                outline.lineTo(event.getX(), event.getY());
                outline.close();
                cutOutline();
                // The path is cleared after the cut so that the redraw triggered below shows no
                // outline.
                outline.reset();
                break;
        }
        invalidate();
        return true;
    }

    private void cutOutline() {
        Region inside = new Region();
        // Clipping to the photo's rectangle drops any area drawn off the photo. A tap gives a
        // zero-area path and so an empty region.
        inside.setPath(outline, new Region(0, 0, photo.getWidth(), photo.getHeight()));
        if (inside.isEmpty()) {
            return;
        }
        Bitmap mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        // Paint's default style is FILL, so the mask is opaque inside the outline and transparent
        // outside, with an anti-aliased edge.
        new Canvas(mask).drawPath(outline, new Paint(Paint.ANTI_ALIAS_FLAG));
        Rect bounds = inside.getBounds();
        // Example: an outline through (100,10), (200,10) and (100,110) has bounds 100 x 100, so
        // the piece is 100 x 100 starting at photo pixel (100,10).
        Bitmap piece = Bitmap.createBitmap(ShapeMerger.merge(photo, mask),
                bounds.left, bounds.top, bounds.width(), bounds.height());

        // The sticker reaches the editor before the edit screen and this screen finish.
        MasterActivity.getInstance().addSticker(piece);
        MainActivity.getInstance().resetHelper();
        ImageEditActivity.getInstance().finish();
        MainActivity.getInstance().finish();
    }
}
