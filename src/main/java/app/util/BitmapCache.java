/*
 * A process-wide memo of decoded resource bitmaps: the first request for a resource id decodes it,
 * and later requests for that id return the same Bitmap instance.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public abstract class BitmapCache {
   private static HashMap<Integer, Bitmap> cache = new HashMap<>();

   public static Bitmap loadBitmap(Context context, int resId) {
      Bitmap bitmap;
      if (cache.containsKey(resId)) {
         bitmap = cache.get(resId);
      } else {
         BitmapFactory.Options options = new BitmapFactory.Options();
         Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId, options);
         // A null result from a failed decode is stored as well, so containsKey is true afterwards
         // and later calls return null without decoding again; this class never removes entries.
         cache.put(resId, decoded);
         bitmap = decoded;
      }

      return bitmap;
   }
}
