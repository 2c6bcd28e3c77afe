/*
 * The same gallery strip as the backgrounds, showing the sticker drawables in array order.
 */
package com.melneria.pic.blender.effects;

import android.content.Context;

public class StickerAdapter extends BackgroundAdapter {
    public StickerAdapter(Context context) {
        super(context, ResourceIds.stickerIds);
    }
}
