package com.melneria.pic.blender.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import androidx.core.content.FileProvider;

import com.melneria.pic.blender.effects.multitouch.sticker.Sticker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The steps a user takes to reach each screen, shared by the screens' tests. */
class Flows {

    static MasterActivity openEditor() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage folder it saw first, and each test has its own.
        try {
            // Reads the library's private static cache by name. If it is renamed, every test fails
            // here with an AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(MasterActivity.class).setup().get();
    }

    /** A photo whose left half is red and right half is blue. */
    static File photo(Activity activity, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Splits at width / 2: a width of 200 gives red columns 0 to 99 and blue columns 100 to
        // 199.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the test sees exact colours; the quality value does not apply to
            // it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Add photo, gallery, and the pick: returns the intent that opens the edit screen. */
    static Intent pickFromGallery(MasterActivity master, File photo) {
        master.findViewById(R.id.addImgBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        Intent pick = shadowOf(master).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the photo as a file URI. The activity started next is the edit screen.
        shadowOf(master).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadowOf(master).getNextStartedActivity();
    }

    static ActivityController<ImageEditActivity> openEditScreen(MasterActivity master, int width, int height)
            throws Exception {
        Intent edit = pickFromGallery(master, photo(master, width, height));
        return Robolectric.buildActivity(ImageEditActivity.class, edit).setup();
    }

    /** Green background and the red sticker, then save: returns the intent that opens the share screen. */
    static Intent save(MasterActivity master) {
        master.findViewById(R.id.bgBtn).performClick();
        ((Gallery) master.findViewById(R.id.commonGallery)).performItemClick(null, 1, 1);
        master.findViewById(R.id.stickerBtn).performClick();
        ((Gallery) master.findViewById(R.id.commonGallery)).performItemClick(null, 0, 0);
        master.onBackPressed();
        master.findViewById(R.id.saveBtn).performClick();
        return shadowOf(master).getNextStartedActivity();
    }

    /** The sticker as drawn, at its own size. */
    static Bitmap bitmapOf(Sticker sticker) {
        Bitmap bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the sticker's centre to the bitmap's middle. At scale 1 and angle 0 it then
        // exactly fills the bitmap.
        canvas.translate(sticker.getWidth() / 2f - sticker.getCenterX(), sticker.getHeight() / 2f - sticker.getCenterY());
        sticker.draw(canvas);
        return bitmap;
    }

    /** Colours as near as JPEG keeps them. */
    static void assertNear(int expected, int actual) {
        // Allows up to 11 per channel for JPEG loss; alpha is not compared.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** Sends one touch event; xy holds each finger's x and y, and index is the finger going up or down. */
    static void touch(View view, int action, int index, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal positions, so a finger keeps its id only while the xy order stays the same
            // between calls.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Packs the finger's index into the action, as ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // need it.
        MotionEvent event = MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
