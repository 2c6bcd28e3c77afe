/*
 * Drives the editor screen through Robolectric the way a user would, by clicking its buttons,
 * tapping strip items, sending touch events and pressing back or keys. It then checks views,
 * sticker poses, started intents, toasts and files on external storage. Each test starts from
 * Flows.openEditor() and uses other Flows helpers for touches, photos, gallery picks and saves.
 * pinch and assertPose are local helpers for the sticker test.
 */
package com.melneria.pic.blender.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.melneria.pic.blender.effects.multitouch.photosortr.PhotoSortrView;
import com.melneria.pic.blender.effects.multitouch.sticker.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    @Test
    public void backgroundStripSetsTheTappedBackgroundAndBackHidesTheStripFirst() {
        MasterActivity master = Flows.openEditor();
        Gallery strip = master.findViewById(R.id.commonGallery);
        master.findViewById(R.id.bgBtn).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The strip shows one item per background resource, so the adapter count must match
        // ResourceIds.backgroundIds.
        assertEquals(ResourceIds.backgroundIds.length, strip.getAdapter().getCount());

        // Taps position 1, the second background. The pixel checked next is the value expected at
        // the top-left of that background's bitmap once it becomes the canvas background.
        strip.performItemClick(null, 1, 1);
        BitmapDrawable background = (BitmapDrawable) master.findViewById(R.id.mlayout).getBackground();
        assertEquals(0xff4f9f4f, background.getBitmap().getPixel(0, 0));

        // Back is handled in two stages: while the strip is open, the first press only hides it
        // and the activity stays; only a second press, with the strip gone, finishes it.
        master.onBackPressed();
        assertEquals(View.GONE, strip.getVisibility());
        assertFalse(master.isFinishing());
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void stickerIsAddedInTheMiddleAndOnlyTheTopmostUnderTheFingerIsMoved() {
        MasterActivity master = Flows.openEditor();
        PhotoSortrView sorter = master.findViewById(R.id.photoSorter);
        master.findViewById(R.id.stickerBtn).performClick();
        Gallery strip = master.findViewById(R.id.commonGallery);
        // Position 0 adds the first sticker. The editor's stickers list holds stickers in the
        // order they were added, which later lines rely on for get(0) and get(1).
        strip.performItemClick(null, 0, 0);
        Sticker first = master.stickers.get(0);
        // A new sticker is expected at the centre of the sorter view, at scale 1 and angle 0.
        float x = sorter.getWidth() / 2f, y = sorter.getHeight() / 2f;
        assertPose(first, x, y, 1, 0);

        // A touch that starts on no sticker moves nothing.
        Flows.touch(sorter, MotionEvent.ACTION_DOWN, 0, 2, 2);
        // The touch went down at (2, 2), near the corner and away from the centred sticker, so
        // this move to (40, 40) must leave the sticker's pose unchanged.
        Flows.touch(sorter, MotionEvent.ACTION_MOVE, 0, 40, 40);
        Flows.touch(sorter, MotionEvent.ACTION_UP, 0, 40, 40);
        assertPose(first, x, y, 1, 0);

        // One finger drags.
        Flows.touch(sorter, MotionEvent.ACTION_DOWN, 0, x, y);
        Flows.touch(sorter, MotionEvent.ACTION_MOVE, 0, x + 30, y + 20);
        Flows.touch(sorter, MotionEvent.ACTION_UP, 0, x + 30, y + 20);
        // The centre is expected to follow the finger by exactly the 30, 20 px it moved. From here
        // x and y hold the sticker's current centre for the later checks.
        x += 30;
        y += 20;
        assertPose(first, x, y, 1, 0);

        // Two fingers 20 px apart across turn upright and spread to 40 px: twice the size, 90 degrees.
        pinch(sorter, x, y);
        // The fingers' midpoint stays at (x, y) through the whole pinch, so the centre is
        // unchanged while the scale and angle change.
        assertPose(first, x, y, 2, 90);
        // The centre key turns turning off: the same pinch only scales.
        master.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        pinch(sorter, x, y);
        // With turning off, the same pinch multiplies the scale again, 2 × 2 = 4, and the angle
        // stays at the 90 reached before.
        assertPose(first, x, y, 4, 90);

        // Loading the list again keeps the first where it is; the new one goes on top, in the middle.
        strip.performItemClick(null, 1, 1);
        // Adding a second sticker must not reset or move the first.
        assertPose(first, x, y, 4, 90);
        Sticker second = master.stickers.get(1);
        float middleX = sorter.getWidth() / 2f, middleY = sorter.getHeight() / 2f;
        assertPose(second, middleX, middleY, 1, 0);
        // The middle lies 30, 20 px from the first sticker's centre, and that sticker is now four
        // times its size, so the point may be under both. Only the second, added last and so on
        // top, may move.
        Flows.touch(sorter, MotionEvent.ACTION_DOWN, 0, middleX, middleY);
        Flows.touch(sorter, MotionEvent.ACTION_MOVE, 0, middleX + 5, middleY);
        Flows.touch(sorter, MotionEvent.ACTION_UP, 0, middleX + 5, middleY);
        assertPose(second, middleX + 5, middleY, 1, 0);
        assertPose(first, x, y, 4, 90);
    }

    private static void pinch(View view, float x, float y) {
        Flows.touch(view, MotionEvent.ACTION_DOWN, 0, x - 10, y);
        Flows.touch(view, MotionEvent.ACTION_POINTER_DOWN, 1, x - 10, y, x + 10, y);
        Flows.touch(view, MotionEvent.ACTION_MOVE, 0, x, y - 20, x, y + 20);
        Flows.touch(view, MotionEvent.ACTION_POINTER_UP, 1, x, y - 20, x, y + 20);
        Flows.touch(view, MotionEvent.ACTION_UP, 0, x, y - 20);
    }

    /**
     * Compares centre, scale and angle with a 0.01 tolerance because the values come from float
     * arithmetic.
     */
    private static void assertPose(Sticker sticker, float x, float y, float scale, float angle) {
        assertEquals(x, sticker.getCenterX(), 0.01);
        assertEquals(y, sticker.getCenterY(), 0.01);
        assertEquals(scale, sticker.getScale(), 0.01);
        assertEquals(angle, sticker.getAngle(), 0.01);
    }

    @Test
    public void galleryPickIsCopiedToTheTempFileAndOpensTheEditScreen() throws Exception {
        MasterActivity master = Flows.openEditor();
        File photo = Flows.photo(master, 40, 30);
        // The test expects this helper to return the intent the editor starts after handling the
        // picked photo.
        Intent edit = Flows.pickFromGallery(master, photo);

        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        File copy = new File(edit.getStringExtra("ImageUri"));
        // The picked file is not passed on directly. The edit screen gets the path of a fixed temp
        // file under external storage, and the byte comparison shows that file is an exact copy.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pic Blender/temp/img_temp.jpg"), copy);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndOpensTheEditScreenOnOk() {
        MasterActivity master = Flows.openEditor();
        master.findViewById(R.id.addImgBtn).performClick();
        // The add-image button opens a dialog, and that dialog's camera button starts the capture
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(master).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri from the app's file provider, not a file Uri. It points at
        // the same temp path the gallery flow uses, with the space percent-encoded.
        assertEquals("content://com.melneria.pic.blender.effects.provider/external/Pic%20Blender/temp/img_temp.jpg",
                output.toString());

        // The result comes back with null data, so the editor must find the photo at the temp path
        // it chose rather than in the returned intent.
        shadowOf(master).receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = shadowOf(master).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("ImageUri").endsWith("Pic Blender/temp/img_temp.jpg"));
    }

    @Test
    public void saveWritesTheCanvasAsJpegAndOpensTheShareScreen() {
        MasterActivity master = Flows.openEditor();
        // Taken before saving so that the timestamp in the file name can be bounded from below.
        long before = System.currentTimeMillis();
        Intent share = Flows.save(master);

        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ImageUri"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pic Blender/DCIM"), saved.getParentFile());
        assertTrue(saved.getName().matches("img_greeting\\d+\\.JPEG"));
        // Neither the prefix nor the extension contains a digit, so stripping non-digits leaves
        // only the number in the name. That number must be no earlier than the time taken before
        // the save.
        assertTrue(Long.parseLong(saved.getName().replaceAll("\\D", "")) >= before);
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        View canvas = master.findViewById(R.id.mlayout);
        // The saved image has the same width as the canvas view, so the canvas is written at its
        // own size.
        assertEquals(canvas.getWidth(), image.getWidth());
        // JPEG is lossy, so pixels are compared with assertNear: one near the corner and one at
        // the centre.
        Flows.assertNear(0xff4f9f4f, image.getPixel(3, 3));
        Flows.assertNear(0xffe03030, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        // After a successful save the editor finishes.
        assertTrue(master.isFinishing());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndKeepsTheEditorOpen() throws Exception {
        MasterActivity master = Flows.openEditor();
        File folder = new File(Environment.getExternalStorageDirectory(), "Pic Blender");
        // A folder where the temp file goes, then a file where the DCIM folder goes.
        File temp = new File(folder, "temp/img_temp.jpg");
        // mkdirs turns the temp file's own path into a directory, so the temp file cannot be
        // written. The test expects Flows.save to return null when no screen is started.
        assertTrue(temp.mkdirs());
        assertNull(Flows.save(master));
        assertEquals("Save failed !", ShadowToast.getTextOfLatestToast());
        assertFalse(master.isFinishing());

        // The directory must be removed first so that this second attempt fails at the DCIM step
        // rather than again at the temp file.
        assertTrue(temp.delete());
        // Reset so that the toast checked below comes from this second attempt, not from the
        // first.
        ShadowToast.reset();
        assertTrue(new File(folder, "DCIM").createNewFile());
        master.findViewById(R.id.saveBtn).performClick();
        // No share screen is started when the DCIM folder cannot be made.
        assertNull(shadowOf(master).getNextStartedActivity());
        assertEquals("Save failed !", ShadowToast.getTextOfLatestToast());
        assertFalse(master.isFinishing());
    }

    @Test
    public void textButtonOpensTheTextScreen() {
        MasterActivity master = Flows.openEditor();
        master.findViewById(R.id.textBtn).performClick();
        assertEquals(TextActivity.class.getName(),
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }
}
