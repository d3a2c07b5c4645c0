package res;

import com.galnotor.shriramwallpaper.R;

/** The app's own motion attributes (res/values/attrs.xml). */
public final class Attrs {
   public static final int easingInterpolator = R.attr.easingInterpolator;
   public static final int durationLong = R.attr.durationLong;
   public static final int durationMedium = R.attr.durationMedium;
   public static final int durationShort = R.attr.durationShort;
}
