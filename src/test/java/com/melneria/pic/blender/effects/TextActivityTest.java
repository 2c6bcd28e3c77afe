/*
 * Opens the text screen from the editor's text button and checks how it styles the typed text and
 * what it hands back. One colour grid serves both the text-colour and background buttons, and the
 * button pressed last decides which colour a tap sets. The font list and the keyboard take turns
 * with the grid. Done adds the text to the editor as a sticker, or nothing if the text is blank.
 */
package com.melneria.pic.blender.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
    /**
     * Set by openTextScreen so that the tests can read the editor's stickers after the text screen
     * closes.
     */
    private MasterActivity master;

    private TextActivity openTextScreen() {
        master = Flows.openEditor();
        master.findViewById(R.id.textBtn).performClick();
        // The text screen is built from the intent the editor started, so it runs as if opened
        // from that editor.
        return Robolectric.buildActivity(TextActivity.class, shadowOf(master).getNextStartedActivity()).setup().get();
    }

    @Test
    public void textInTheChosenColourBoxAndFontIsAddedToTheEditorAsASticker() {
        TextActivity text = openTextScreen();
        EditText input = text.findViewById(R.id.tm);
        GridView colors = text.findViewById(R.id.colorGridView);
        ListView fonts = text.findViewById(R.id.fontListView);
        input.setText("Hi");

        text.findViewById(R.id.btn_text_color).performClick();
        assertEquals(View.VISIBLE, colors.getVisibility());
        // After the text-colour button, a tap at position 4 sets the text colour.
        colors.performItemClick(null, 4, 4);
        assertEquals(Color.parseColor("#894719"), input.getCurrentTextColor());

        text.findViewById(R.id.btn_bg_color).performClick();
        // The same grid, after the background button, sets the box colour instead, here from
        // position 9.
        colors.performItemClick(null, 9, 9);
        assertEquals(Color.parseColor("#f6b118"), ((ColorDrawable) input.getBackground()).getColor());

        text.findViewById(R.id.btn_font).performClick();
        assertEquals(View.VISIBLE, fonts.getVisibility());
        assertEquals(View.GONE, colors.getVisibility());
        // Row 1 is built through the adapter to check its label before it is tapped. The typeface
        // after the tap must be a different object from the one before.
        TextView row = (TextView) fonts.getAdapter().getView(1, null, fonts);
        assertEquals("DejaVuSansMono", row.getText().toString());
        Typeface before = input.getTypeface();
        fonts.performItemClick(null, 1, 1);
        assertNotSame(before, input.getTypeface());

        text.findViewById(R.id.btn_keyboard).performClick();
        // The keyboard button hides the font list and shows the soft keyboard.
        assertEquals(View.GONE, fonts.getVisibility());
        InputMethodManager keyboard = (InputMethodManager) text.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        text.findViewById(R.id.btn_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(1, master.stickers.size());
        // Counts exact matches of the two chosen colours over every pixel of the sticker. More
        // than 20 text pixels shows the text was drawn in its colour, and more box pixels than
        // text pixels shows the box colour fills the area around it.
        Bitmap sticker = Flows.bitmapOf(master.stickers.get(0));
        int textPixels = 0, boxPixels = 0;
        for (int x = 0; x < sticker.getWidth(); x++) {
            for (int y = 0; y < sticker.getHeight(); y++) {
                textPixels += sticker.getPixel(x, y) == Color.parseColor("#894719") ? 1 : 0;
                boxPixels += sticker.getPixel(x, y) == Color.parseColor("#f6b118") ? 1 : 0;
            }
        }
        assertTrue(textPixels > 20);
        assertTrue(boxPixels > textPixels);
    }

    @Test
    public void blankTextAddsNothingAndCloses() {
        TextActivity text = openTextScreen();
        ((EditText) text.findViewById(R.id.tm)).setText("   ");
        // Text made only of spaces counts as blank: done still closes the screen but adds no
        // sticker.
        text.findViewById(R.id.btn_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(0, master.stickers.size());
    }
}
