/*
 * Shows each colour string as a full-width cell, 32 dp tall, with that colour as its background,
 * reusing any recycled view.
 */
package com.melneria.pic.blender.effects;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

/**
 * Grid cells, each filled with its colour.
 */
public class ColorAdapter extends ArrayAdapter<String> {
    public ColorAdapter(Context context, String[] colorHexes) {
        // Resource id 0 is passed because getView builds its own views and never inflates a
        // layout.
        super(context, 0, colorHexes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : new View(getContext());
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        cell.setBackgroundColor(Color.parseColor(getItem(position)));
        return cell;
    }
}
