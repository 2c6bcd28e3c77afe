package com.melneria.pic.blender.effects;

/**
 * Drawables shown in the gallery strips; a strip's position indexes its array.
 */
public class ResourceIds {
    /**
     * A strip's click position indexes its array, so reordering changes what each cell gives. The
     * save flow relies on position 1 being the green background and position 0 being the red
     * sticker.
     */
    public static final int[] backgroundIds = {R.drawable.bg_blue, R.drawable.bg_green};
    public static final int[] stickerIds = {R.drawable.sticker_red_circle, R.drawable.sticker_yellow_square};
    public static final int[] toolIds = {R.drawable.shape_circle, R.drawable.shape_triangle};
}
