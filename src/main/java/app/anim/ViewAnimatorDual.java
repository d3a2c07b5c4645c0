/*
 * Adds a horizontal and a vertical offset to the base animator, read once from dimension
 * resources; getDimension returns pixels already scaled for the current display.
 */
package app.anim;

import android.content.res.Resources;
import android.view.View;

import com.galnotor.shriramwallpaper.R;

public class ViewAnimatorDual extends ViewAnimator {
   private final float offsetX;
   private final float offsetY;

   public ViewAnimatorDual(View view) {
      super(view);
      Resources resources = view.getResources();
      this.offsetX = resources.getDimension(R.dimen.offsetX);
      this.offsetY = resources.getDimension(R.dimen.offsetY);
   }
}
