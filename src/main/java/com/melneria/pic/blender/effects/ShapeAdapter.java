/*
 * The same gallery strip as the backgrounds, showing the shape tool drawables instead.
 */
package com.melneria.pic.blender.effects;

import android.content.Context;

public class ShapeAdapter extends BackgroundAdapter {
    public ShapeAdapter(Context context) {
        super(context, ResourceIds.toolIds);
    }
}
