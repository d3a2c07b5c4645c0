/*
 * Typed access to two values in one private SharedPreferences file: an int counter and a boolean
 * flag, chosen by key. Both get and put reopen the file and keep it in the static prefs field.
 * Keys match case-insensitively but are always written under the constant names.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceHelper {
   public static String exitAdCountKey = "EXIT_AD_COUNT";
   public static String permissionAskedKey = "PERMISSION_ASKED";
   private static String prefsName = "SharedPreferenceKeyHair";
   private static SharedPreferences prefs;

   public static Object get(Context context, String key) {
      prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      if (key.equalsIgnoreCase(exitAdCountKey)) {
         return prefs.getInt(exitAdCountKey, 0);
      } else if (key.equalsIgnoreCase(permissionAskedKey)) {
         return prefs.getBoolean(permissionAskedKey, false);
      } else {
         // Any other key returns null; values that were never written read as 0 and false.
         return null;
      }
   }

   public static void put(Context context, String key, Object value) {
      SharedPreferences.Editor editor = (prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)).edit();
      if (key.equalsIgnoreCase(exitAdCountKey)) {
         // value must be an Integer here and a Boolean below, or the cast throws; a null value
         // fails when unboxed.
         editor.putInt(exitAdCountKey, (Integer)value);
      } else if (key.equalsIgnoreCase(permissionAskedKey)) {
         editor.putBoolean(permissionAskedKey, (Boolean)value);
      }

      // commit writes synchronously, and for an unrecognized key it still commits an empty edit.
      editor.commit();
   }
}
