/*
 * Parallel tables of bundled background resources, full images and thumbnails sharing indexes.
 * Reordering or growing one array without the other makes the chooser and the wallpaper disagree.
 */
package app.util;

import com.galnotor.shriramwallpaper.R;

/**
 * The bundled backgrounds. The wallpaper decodes drawableIds[i] for the stored index "selected_bg";
 * the chooser lists backgroundIds, in the same order.
 */
public abstract class Backgrounds {
   public static final int[] drawableIds = {
         R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
         R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};

   public static final int[] backgroundIds = {
         R.drawable.bg_1_thumb, R.drawable.bg_2_thumb, R.drawable.bg_3_thumb,
         R.drawable.bg_4_thumb, R.drawable.bg_5_thumb, R.drawable.bg_6_thumb};
}
