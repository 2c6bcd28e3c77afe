package com.melneria.pic.blender.effects;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Grid cells, each filled with its colour.
 */
public class ColorAdapter extends BaseAdapter {
    private Context context;
    private String[] colorHexes;

    public ColorAdapter(Context context, String[] colorHexes) {
        this.context = context;
        this.colorHexes = colorHexes;
    }

    @Override
    public int getCount() {
        return colorHexes.length;
    }

    @Override
    public Object getItem(int position) {
        return colorHexes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : new View(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        cell.setBackgroundColor(Color.parseColor(colorHexes[position]));
        return cell;
    }
}
