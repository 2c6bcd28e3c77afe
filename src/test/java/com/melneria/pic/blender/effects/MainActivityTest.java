/*
 * Robolectric tests of the cut screen opened from the edit screen. A closed outline must add
 * exactly the enclosed part of the photo to the editor as a sticker and finish both screens. A tap
 * must leave the sticker list and both screens untouched. The fields hold the editor and the edit
 * screen so that each test can check them after the cut.
 */
package com.melneria.pic.blender.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cut screen, opened with the edit screen's cut button on a 240 x 120 photo, red left and blue right. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MasterActivity master;
    private ImageEditActivity edit;

    /**
     * The whole flow is rebuilt for each test, so the two fields always refer to the current
     * test's screens.
     */
    private MainActivity openCutScreen() throws Exception {
        master = Flows.openEditor();
        edit = Flows.openEditScreen(master, 200, 100).get();
        edit.findViewById(R.id.cutpaste).performClick();
        Intent cut = shadowOf(edit).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, cut).setup().get();
    }

    @Test
    public void drawingAroundAPartAddsExactlyThatPartAsAStickerAndReturnsToTheEditor() throws Exception {
        MainActivity main = openCutScreen();
        // The cut screen opens with a help dialog, which its close button dismisses.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btnClose).performClick();
        assertFalse(help.isShowing());

        // The crop view is the crop layout's first child and has the size of the 240 x 120 photo.
        View cropView = ((ViewGroup) main.findViewById(R.id.cropLyt)).getChildAt(0);
        assertEquals(240, cropView.getWidth());
        assertEquals(120, cropView.getHeight());
        // A right triangle across the red and blue halves: x + y <= 210 for x >= 100, y >= 10.
        Flows.touch(cropView, MotionEvent.ACTION_DOWN, 0, 100, 10);
        Flows.touch(cropView, MotionEvent.ACTION_MOVE, 0, 200, 10);
        Flows.touch(cropView, MotionEvent.ACTION_MOVE, 0, 150, 60);
        Flows.touch(cropView, MotionEvent.ACTION_UP, 0, 100, 110);

        // The outline's bounds run from (100,10) to (200,110), so piece (0,0) is photo (100,10).
        // Piece (5,5) is photo (105,15), which is red. Piece (30,5) is photo (130,15), past the
        // seam at x = 120, which is blue. Piece (90,90) and (60,60) have x + y of 290 and 230,
        // both above 210, so they lie outside and are transparent.
        assertEquals(1, master.stickers.size());
        Bitmap piece = Flows.bitmapOf(master.stickers.get(0));
        assertEquals(100, piece.getWidth());
        assertEquals(100, piece.getHeight());
        assertEquals(Color.RED, piece.getPixel(5, 5));
        assertEquals(Color.BLUE, piece.getPixel(30, 5));
        assertEquals(Color.RED, piece.getPixel(5, 90));
        assertEquals(Color.TRANSPARENT, piece.getPixel(90, 90));
        assertEquals(Color.TRANSPARENT, piece.getPixel(60, 60));
        assertTrue(main.isFinishing());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aTapCutsNothing() throws Exception {
        MainActivity main = openCutScreen();
        View cropView = ((ViewGroup) main.findViewById(R.id.cropLyt)).getChildAt(0);
        // A tap gives a path with no area, so nothing is cut: no sticker is added and both screens
        // stay open.
        Flows.touch(cropView, MotionEvent.ACTION_DOWN, 0, 50, 50);
        Flows.touch(cropView, MotionEvent.ACTION_UP, 0, 50, 50);

        assertEquals(0, master.stickers.size());
        assertFalse(main.isFinishing());
        assertFalse(edit.isFinishing());
    }
}
