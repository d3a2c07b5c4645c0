/*
 * Counts launches and remembers the first-launch time in the private "apprater" preferences. From
 * the second launch on it shows a dialog built in code with three buttons: open the store page,
 * close for now, or never ask again. maybeShowRateDialog hands its open editor to showRateDialog,
 * so the "No, thanks" button writes through the same editor that already holds the launch count.
 */
package com.galnotor.shriramwallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.BitmapUtils;

public abstract class AppRater {
    /**
     * Store id for the market link, taken from the Java package of this class.
     */
    private static final String packageName = AppRater.class.getPackage().getName();

    /**
     * Call this from your Activity's onCreate().
     */
    public static void maybeShowRateDialog(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The counter starts at 0, so the first launch stores 1 and shows nothing. The second
        // stores 2 and shows the dialog, as does every later launch until dontshowagain is set.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // 0 means no first launch is stored yet; the current time is written once and kept on
        // later launches. The time check below fails only if the clock reads earlier than that
        // stored value.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Show from the second launch on
        if (launch_count >= 2 && System.currentTimeMillis() >= date_firstLaunch) {
            // This runs before the commit below, and show() does not wait for a button, so the
            // count is written while the dialog is still open.
            showRateDialog(context, editor);
        }

        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Shri Ram Mandir Live Wallpaper");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using Shri Ram Mandir Live Wallpaper, please take a moment to rate it. Thanks for your support!");
        // BitmapUtils.dpToPx turns 15 dp into pixels for equal padding on all sides.
        int dp = BitmapUtils.dpToPx(context,15);
        tv.setPadding(dp,dp,dp,dp);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        ll.addView(tv);

        Button b1 = new Button(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        b1.setLayoutParams(params);
        b1.setText("Rate Shri Ram Mandir Live Wallpaper");
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store page through a market: URI, then closes the dialog.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageName)));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            // Leaves dontshowagain unset, so the next launch shows the dialog again.
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a null editor the choice is not saved and the dialog only closes.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
