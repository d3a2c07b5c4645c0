package app.anim;

import android.content.res.Resources;
import android.view.View;

public class ViewAnimatorTriple extends ViewAnimator {
   private final float sizeLarge;
   private final float sizeMedium;
   private final float sizeSmall;

   public ViewAnimatorTriple(View view) {
      super(view);
      Resources resources = view.getResources();
      // All three sizes are read once, as pixel values, from dimension resources; the reads do not
      // depend on one another.
      this.sizeSmall = resources.getDimension(res.Dimens.sizeSmall);
      this.sizeMedium = resources.getDimension(res.Dimens.sizeMedium);
      this.sizeLarge = resources.getDimension(res.Dimens.sizeLarge);
   }
}
