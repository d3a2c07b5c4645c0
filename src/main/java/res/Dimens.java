package res;

import com.galnotor.shriramwallpaper.R;

/** The app's own animation dimensions (res/values/dimens.xml). */
public final class Dimens {
   public static final int offsetX = R.dimen.offsetX;
   public static final int offsetY = R.dimen.offsetY;
   public static final int sizeSmall = R.dimen.sizeSmall;
   public static final int sizeMedium = R.dimen.sizeMedium;
   public static final int sizeLarge = R.dimen.sizeLarge;
}
