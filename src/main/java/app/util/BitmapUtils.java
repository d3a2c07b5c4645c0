/*
 * Static helpers for decoding scaled bitmaps, converting units, building f_2 and g_2 values, and
 * opening the store page. Both decodeSampled methods decode twice: a bounds-only pass fills
 * outWidth and outHeight, a sample-size routine picks inSampleSize from those bounds, and a full
 * pass then decodes the reduced bitmap. computeInSampleSize doubles its step, while
 * computeSampleSizeFit counts up by one against a 10% margin.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import k2.f_2;
import k2.g_2;

public abstract class BitmapUtils {
   // Largest power of two that keeps the half-size image above the requested size
   public static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      Log.d("req size ", reqWidth + " -- " + reqHeight);
      Log.d("origanl bit size ", width + " -- " + height);
      int sampleSize = 1;
      if (height > reqHeight || width > reqWidth) {
         int halfHeight = height / 2;

         // Example: a 4000x3000 image with a requested 1000x1000 gives halves 2000x1500; at 1 both
         // exceed 1000, so it becomes 2; at 2 the height is 750, so the loop stops and returns 2.
         for(int halfWidth = width / 2; halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth; sampleSize *= 2) {
         }
      }

      Log.d("sample size ", "samaple size");
      return sampleSize;
   }

   // Steps the sample size by one until the image, scaled up by 10%, no longer covers the requested size
   public static int computeSampleSizeFit(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      Log.d("origanl bit size ", width + " -- " + height);
      int sampleSize = 1;
      // An image already within the requested size in both dimensions gets 1, so it is never
      // enlarged.
      if (height > reqHeight || width > reqWidth) {
         int scaledHeight = (int)((double)height * 1.1D);
         int scaledWidth = (int)((double)width * 1.1D);

         // Example: 4000x3000 with a requested 1000x1000 scales to 4400x3300; at 1, 2 and 3 the
         // height stays at or above 1000 (3300, 1650, 1100), and at 4 it drops to 825, so 4 is
         // returned. BitmapFactory rounds a value that isn't a power of two down to one, so a
         // result of 3 decodes like 2.
         while(scaledHeight / sampleSize >= reqHeight && scaledWidth / sampleSize >= reqWidth) {
            ++sampleSize;
         }
      }

      Log.d("sample size ", "samaple size");
      return sampleSize;
   }

   public static int dpToPx(Context context, int dp) {
      // Uses the physical horizontal dpi instead of density; for example, 10 dp at an xdpi of 320
      // gives 20 px.
      return Math.round((float)dp * (context.getResources().getDisplayMetrics().xdpi / 160.0F));
   }

   public static f_2 createAdRequest() {
      return new f_2.a_2().c();
   }

   public static g_2 getAdSize(Activity activity) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      // Converts the window width from pixels to dp; for example, 1080 px at density 3.0 passes
      // 360.
      return g_2.a(activity, (int)((float)metrics.widthPixels / metrics.density));
   }

   public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
      Log.d("inside get small ", "inside get small");
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(resources, resId, options);
      options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
      // Must be cleared before the second decode; otherwise that call again returns only the
      // bounds and no bitmap.
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeResource(resources, resId, options);
   }

   public static Bitmap decodeSampledBitmapLoose(Resources resources, int resId, int reqWidth, int reqHeight) {
      Log.d("inside get small ", "inside get small");
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(resources, resId, options);
      options.inSampleSize = computeSampleSizeFit(options, reqWidth, reqHeight);
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeResource(resources, resId, options);
   }

   // Opens the publisher page in the store app, falling back to the web store
   public static void openStore(Activity activity) {
      try {
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         // This call is outside the try, so if nothing can handle the web link either, the
         // ActivityNotFoundException propagates out of openStore.
         activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio")));
      }

   }
}
