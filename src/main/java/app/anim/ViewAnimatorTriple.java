/*
 * Extends the base animator with small, medium and large sizes, read once from dimension resources
 * at construction; getDimension returns them as pixels scaled for the display, and they stay fixed
 * afterwards.
 */
package app.anim;

import android.content.res.Resources;
import android.view.View;

import com.galnotor.shriramwallpaper.R;

public class ViewAnimatorTriple extends ViewAnimator {
   private final float sizeLarge;
   private final float sizeMedium;
   private final float sizeSmall;

   public ViewAnimatorTriple(View view) {
      super(view);
      Resources resources = view.getResources();
      this.sizeSmall = resources.getDimension(R.dimen.sizeSmall);
      this.sizeMedium = resources.getDimension(R.dimen.sizeMedium);
      this.sizeLarge = resources.getDimension(R.dimen.sizeLarge);
   }
}
