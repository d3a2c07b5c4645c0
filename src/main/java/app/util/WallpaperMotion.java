/*
 * Moves a sticker forward on each call using the wall-clock time since its previous update. y
 * grows by 70 per second, and x drifts left or right at 70 times a per-sticker speed factor. All
 * motion state (last update time, direction, turning flag, speed factor) lives on the sticker, so
 * repeated calls on the same instance produce continuous motion.
 */
package app.util;

import android.util.Log;

import com.galnotor.shriramwallpaper.StickerData;

import java.util.Random;

public abstract class WallpaperMotion {
   private static float speed = 70.0F;

   public static void update(StickerData sticker) {
      float x = sticker.getX();
      float y = sticker.getY();
      long elapsed;
      // A zero timestamp marks the first call, which uses 1 ms instead of the full time since the
      // epoch; a later call 16 ms after it adds 70 * 0.016 = 1.12 to y.
      if (sticker.getLastUpdateTime() != 0L) {
         elapsed = System.currentTimeMillis() - sticker.getLastUpdateTime();
      } else {
         elapsed = 1L;
      }

      sticker.setLastUpdateTime(System.currentTimeMillis());
      y = computeY(y, elapsed);
      Log.d("setLive", "deltatime new y " + y);
      x += computeXDelta(sticker, elapsed);
      sticker.setX(x);
      sticker.setY(y);
   }

   // Occasionally starts turning: the speed factor falls to zero, then the direction flips and speeds up again
   private static float computeXDelta(StickerData sticker, long elapsed) {
      Random random = new Random();
      // This gives a 1-in-200 chance per call of starting a turn.
      if (!sticker.isTurning() && random.nextInt(200) == 4) {
         sticker.setTurning(true);
      }

      float seconds = (float)elapsed / 1000.0F;
      if (sticker.isTurning()) {
         // The factor changes by 0.005 per call rather than per second, so slowing from 1 to below
         // 0 takes about 200 calls at any frame rate.
         sticker.setSpeedFactor(sticker.getSpeedFactor() - 0.005F);
         if (sticker.getSpeedFactor() < 0.0F) {
            sticker.setMovingRight(!sticker.isMovingRight());
            sticker.setTurning(false);
            // After the flip the factor restarts at zero, and the non-turning branch then ramps it
            // back toward 1 on later calls.
            sticker.setSpeedFactor(0.0F);
         }

         if (sticker.isMovingRight()) {
            return speed * sticker.getSpeedFactor() * seconds;
         }
      } else {
         if (sticker.getSpeedFactor() < 1.0F) {
            sticker.setSpeedFactor(sticker.getSpeedFactor() + 0.005F);
         }

         if (sticker.isMovingRight()) {
            return speed * sticker.getSpeedFactor() * seconds;
         }
      }

      // Reached when moving left in either branch, and returns a negative x change.
      return -(speed * sticker.getSpeedFactor() * seconds);
   }

   private static float computeY(float y, long elapsed) {
      float seconds = (float)elapsed / 1000.0F;
      return y + speed * seconds;
   }
}
