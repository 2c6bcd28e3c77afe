/*
 * Robolectric tests of the edit screen. A photo picked through the editor is fitted to the screen,
 * cut by a moved, scaled and turned shape, and sent back as a sticker. An unreadable image gives a
 * toast but leaves each button usable. The resize and merge helpers are also checked with small
 * bitmaps.
 */
package com.melneria.pic.blender.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melneria.pic.blender.effects.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    @Test
    public void photoCutToAMovedScaledTurnedShapeGoesToTheEditorAsASticker() throws Exception {
        MasterActivity master = Flows.openEditor();
        ImageEditActivity edit = Flows.openEditScreen(master, 200, 100).get();
        ImageView photoView = edit.findViewById(R.id.mainImageView);
        // 200 x 100 fitted into the 320 x 470 screen less 80 px each way.
        Bitmap photo = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        // The scale is min(240 / 200, 390 / 100) = 1.2, which gives 240 x 120.
        assertEquals(240, photo.getWidth());
        assertEquals(120, photo.getHeight());

        // The shape button shows the shape gallery. Picking an item shows the confirm bar; cancel
        // hides it and restores the main bar, so the shape is picked again to continue.
        edit.findViewById(R.id.shape).performClick();
        Gallery shapes = edit.findViewById(R.id.shapeGallery);
        assertEquals(View.VISIBLE, shapes.getVisibility());
        shapes.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.topbutton1).getVisibility());
        edit.findViewById(R.id.btn_cancel1).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.topbutton1).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.topbutton).getVisibility());
        shapes.performItemClick(null, 0, 0);

        // The circle (centre 64, 64, radius 60) is moved 20 px right, then spread to twice its size and turned.
        ImageView shapeView = edit.findViewById(R.id.shapeView);
        Flows.touch(shapeView, MotionEvent.ACTION_DOWN, 0, 10, 10);
        Flows.touch(shapeView, MotionEvent.ACTION_MOVE, 0, 30, 10);
        Flows.touch(shapeView, MotionEvent.ACTION_UP, 0, 30, 10);
        // The two fingers start at (74,64) and (94,64): span 20, angle 0. They move to (84,44) and
        // (84,84): span 40, angle 90 degrees. The scale therefore doubles and the shape turns a
        // quarter turn, while the midpoint stays at (84,64).
        Flows.touch(shapeView, MotionEvent.ACTION_DOWN, 0, 74, 64);
        Flows.touch(shapeView, MotionEvent.ACTION_POINTER_DOWN, 1, 74, 64, 94, 64);
        Flows.touch(shapeView, MotionEvent.ACTION_MOVE, 0, 84, 44, 84, 84);
        Flows.touch(shapeView, MotionEvent.ACTION_POINTER_UP, 1, 84, 44, 84, 84);
        // The unit vector (1,0) maps to (0,2), which confirms a scale of 2 and a 90 degree turn.
        Matrix matrix = shapeView.getImageMatrix();
        float[] turn = {1, 0};
        matrix.mapVectors(turn);
        assertEquals(0, turn[0], 0.01);
        assertEquals(2, turn[1], 0.01);
        // The circle's drawable centre is mapped to view coordinates for the pixel checks below.
        float[] centre = {64, 64};
        matrix.mapPoints(centre);

        // After crop, the photo view holds the merged image, still 240 pixels wide.
        edit.findViewById(R.id.btn_crop).performClick();
        Bitmap cut = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        assertEquals(240, cut.getWidth());
        // Every seventh pixel is sampled. The scaled radius is 120, so points under 117 px from
        // the centre must keep the photo's colour and points over 123 px must be transparent. This
        // leaves a 3 px band each side of the edge unchecked for anti-aliasing, and pixels within
        // 3 px of the red/blue seam at x = 120 are skipped.
        for (int x = 0; x < cut.getWidth(); x += 7) {
            for (int y = 0; y < cut.getHeight(); y += 7) {
                double distance = Math.hypot(x - centre[0], y - centre[1]);
                if (distance < 117 && Math.abs(x - 120) > 3) {
                    assertEquals(x < 120 ? Color.RED : Color.BLUE, cut.getPixel(x, y));
                } else if (distance > 123) {
                    assertEquals(Color.TRANSPARENT, cut.getPixel(x, y));
                }
            }
        }

        // Done sends the cut image to the editor as one sticker, 240 wide, and finishes the edit
        // screen.
        edit.findViewById(R.id.btn_done).performClick();
        assertEquals(1, master.stickers.size());
        assertEquals(240, master.stickers.get(0).getWidth());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void withoutAReadableImageTheToastAsksForOneAndNothingCrashes() throws Exception {
        // An intent whose extras bundle is empty carries no image path, and the screen reports
        // this with a toast.
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent().putExtras(new Bundle())).setup().get();
        assertEquals("please select correct image!", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(edit.isFinishing());

        // A file that is no image: the edit screen, its crop and done, and the cut screen it opens.
        File note = new File(edit.getCacheDir(), "note.txt");
        // A text file given as the image path cannot be read as a bitmap and gets the same toast.
        Files.write(note.toPath(), "not a photo".getBytes());
        ShadowToast.reset();
        edit = Robolectric.buildActivity(ImageEditActivity.class, new Intent().putExtra("ImageUri", note.getPath()))
                .setup().get();
        assertEquals("please select correct image!", ShadowToast.getTextOfLatestToast());
        // Shape, crop and cut must each run with no image loaded; cut still starts the cut screen.
        edit.findViewById(R.id.shape).performClick();
        ((Gallery) edit.findViewById(R.id.shapeGallery)).performItemClick(null, 0, 0);
        edit.findViewById(R.id.btn_crop).performClick();
        edit.findViewById(R.id.cutpaste).performClick();
        // The toast is cleared so that the next check sees only the toast from the cut screen.
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
        assertEquals("please select correct image!", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.btn_done).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void resizeFitsKeepingTheAspectRatioAndMergeKeepsOnlyWhatTheShapeCovers() {
        // Worked fits for 200 x 100: into 100 x 100 the scale is 0.5; into 300 x 30 it is min(1.5,
        // 0.3) = 0.3, giving 60 x 30; into 400 x 1000 it is min(2, 10) = 2, which scales up.
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertSize(100, 50, ImageUtils.resize(wide, 100, 100, ImageUtils.ScaleType.FIT));
        assertSize(60, 30, ImageUtils.resize(wide, 300, 30, ImageUtils.ScaleType.FIT));
        assertSize(400, 200, ImageUtils.resize(wide, 400, 1000, ImageUtils.ScaleType.FIT));

        // The shape layer is larger than the image, but the result takes the image's size. Only
        // the drawn shape pixels at (1,0) and (3,1) keep the image's green, whatever their own
        // colour.
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        Bitmap shape = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        shape.setPixel(1, 0, Color.BLACK);
        shape.setPixel(3, 1, Color.WHITE);
        Bitmap merged = ShapeMerger.merge(image, shape);
        assertSize(4, 2, merged);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                boolean drawn = (x == 1 && y == 0) || (x == 3 && y == 1);
                assertEquals(drawn ? Color.GREEN : Color.TRANSPARENT, merged.getPixel(x, y));
            }
        }
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
