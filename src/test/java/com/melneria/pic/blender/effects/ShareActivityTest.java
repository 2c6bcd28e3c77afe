/*
 * Saves a picture through the editor, opens the share screen with the intent the editor started,
 * and checks the scaled preview and the send intent behind each share button. Each of the four
 * buttons must start a chooser wrapping an image ACTION_SEND. That intent carries a readable
 * content Uri of the saved file and is aimed at a fixed package or, for the last button, at none.
 */
package com.melneria.pic.blender.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void savedPictureIsShownScaledAndEachButtonSendsItToItsApp() throws Exception {
        Intent opened = Flows.save(Flows.openEditor());
        String path = opened.getStringExtra("ImageUri");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, opened).setup().get();

        // The 320 x 470 screen less 100 x 250 dp.
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shareImage)).getDrawable()).getBitmap();
        // Both differences come to 220, so the preview is square.
        assertEquals(220, shown.getWidth());
        assertEquals(220, shown.getHeight());
        // A pixel near the corner is compared with assertNear because the saved file is JPEG.
        Flows.assertNear(0xff4f9f4f, shown.getPixel(2, 2));

        int[] buttons = {R.id.share_whatup, R.id.share_facebook, R.id.share_instagram, R.id.share_other};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            // Each click is checked straight after it is made, so getNextStartedActivity returns
            // the chooser for that button alone.
            Intent chooser = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            // A content Uri from the provider, with a read grant, that opens the saved file.
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // The read grant lets the receiving app open the Uri. The stream is then read back
            // through the content resolver and must match the saved file byte for byte.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = share.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
            }
            // The packages array lines up with buttons. Its last entry is null, so the generic
            // button leaves the choice of app to the chooser.
            assertEquals(packages[i], send.getPackage());
        }

        // The back button finishes the share screen.
        share.findViewById(R.id.btn_shareBack).performClick();
        assertTrue(share.isFinishing());
    }
}
