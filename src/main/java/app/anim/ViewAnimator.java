/*
 * Base for view animators: keeps the target view and, once at construction, resolves an easing
 * interpolator and three durations from the view's context. Subclasses can read the view and
 * durations, but the interpolator stays private to this class.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.galnotor.shriramwallpaper.R;

public abstract class ViewAnimator {
   protected final View view;
   private final TimeInterpolator interpolator;
   protected final int durationLong;
   protected final int durationMedium;
   protected final int durationShort;

   public ViewAnimator(View view) {
      this.view = view;
      Context context = view.getContext();
      // Theme values win; the literals are the fallbacks when the attributes are not set
      this.interpolator = ThemeMotion.resolveInterpolator(context, R.attr.easingInterpolator, PathInterpolatorCompat.create(0.0F, 0.0F, 0.0F, 1.0F));
      // The fields are final, so each instance keeps the values resolved here even if the theme
      // changes later.
      this.durationLong = ThemeMotion.resolveDuration(context, R.attr.durationLong, 300);
      this.durationMedium = ThemeMotion.resolveDuration(context, R.attr.durationMedium, 150);
      this.durationShort = ThemeMotion.resolveDuration(context, R.attr.durationShort, 100);
   }
}
