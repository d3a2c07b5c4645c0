/*
 * Turns theme attributes into motion values, an interpolator resource or an integer duration. Each
 * method falls back to the caller's value when the attribute does not resolve, and each call uses
 * its own TypedValue.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

/**
 * Reads motion values from the context's theme; an attribute the theme does not set gives the
 * fallback.
 */
public abstract class ThemeMotion {

   public static TimeInterpolator resolveInterpolator(Context context, int attr, TimeInterpolator fallback) {
      TypedValue value = new TypedValue();
      if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
         return AnimationUtils.loadInterpolator(context, value.resourceId);
      }
      return fallback;
   }

   public static int resolveDuration(Context context, int attr, int fallback) {
      TypedValue value = new TypedValue();
      // Only integer-typed data counts as a duration; any other type, such as a string, gives the
      // fallback.
      if (context.getTheme().resolveAttribute(attr, value, true)
            && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
         return value.data;
      }
      return fallback;
   }
}
