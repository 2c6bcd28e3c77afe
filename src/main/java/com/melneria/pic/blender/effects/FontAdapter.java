package com.melneria.pic.blender.effects;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * List rows, each showing its font's name written in that font. The fonts are asset paths such
 * as "fonts/DejaVuSerif.ttf", named by their file name.
 */
public class FontAdapter extends ArrayAdapter<String> {
    public FontAdapter(Context context, String[] fontPaths) {
        super(context, 0, fontPaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        String path = getItem(position);
        // lastIndexOf returns -1 when there is no slash, so +1 keeps the whole string.
        // "fonts/DejaVuSerif.ttf" shows as "DejaVuSerif".
        String name = path.substring(path.lastIndexOf('/') + 1);
        row.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // The size is in sp, while the padding is in raw pixels.
        row.setTextSize(22);
        row.setPadding(24, 16, 24, 16);
        // Loads the font file on every getView call. A path not found in assets throws instead of
        // falling back.
        row.setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
        return row;
    }
}
