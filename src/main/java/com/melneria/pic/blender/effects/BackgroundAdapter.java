/*
 * Supplies a gallery with one square image per drawable id, sized in density-scaled pixels. The
 * public constructor uses the background ids, and subclasses pass other arrays through the
 * protected constructor.
 */
package com.melneria.pic.blender.effects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery strip of drawables. It shows the backgrounds; StickerAdapter and ShapeAdapter only give
 * it other ids.
 */
public class BackgroundAdapter extends BaseAdapter {
    private Context context;
    private int[] imageIds;

    public BackgroundAdapter(Context context) {
        this(context, ResourceIds.backgroundIds);
    }

    /**
     * The array is stored as given. Its length is the item count, and its entries are what getItem
     * returns.
     */
    protected BackgroundAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView; otherwise a new one is built.
        ImageView imageView = convertView instanceof ImageView
                ? (ImageView) convertView : new ImageView(context);
        // This is 64 dp in pixels, truncated toward zero: at density 2 each cell is 128 x 128.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
