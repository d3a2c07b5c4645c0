/*
 * Lets the user pick the wallpaper background either from a built-in list shown by
 * BackgroundFragment or from the device gallery, and records the choice in the
 * "love_name_live_wallpaper_settings" preferences. A list tap saves its index. A gallery pick is
 * decoded with Glide, written to an app-private JPEG and saved as index -1. Both routes then call
 * finish(), which first shows the interstitial loaded in onCreate if it has arrived. Below API 33,
 * gallery access passes through PermissionHelper before the picker opens.
 */
package com.galnotor.shriramwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.FileOutputStream;
import java.io.IOException;

import app.util.Backgrounds;
import app.util.PreferenceHelper;
import k2.l_2;

public class SelectBackgroundActivity extends FragmentActivity {
    /**
     * Set by the load callbacks and cleared once shown, so one loaded object is shown at most once
     * per activity.
     */
    private v2.a_2 interstitialAd;

    private void loadInterstitialAd() {
        // The b callback keeps the loaded object and a clears the field, so showInterstitialAd
        // finds null when loading failed or has not finished.
        v2.a_2.b(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new k2.f_2.a_2().c(), new v2.b_2() {
            @Override
            public void a(l_2 loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void b(v2.a_2 ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Stores the chosen index under "selected_bg", or -1 for the gallery picture. "chooseBg" gets
     * the current time, so its value changes on every save, even when the same index is picked
     * twice. commit() writes synchronously, before finish() runs.
     */
    private void saveSelectedBackground(int index) {
        SharedPreferences.Editor edit = getSharedPreferences("love_name_live_wallpaper_settings", MODE_PRIVATE).edit();
        edit.putInt("selected_bg", index);
        edit.putString("chooseBg", "" + System.currentTimeMillis());
        edit.commit();
    }

    public void showInterstitialAd() {
        v2.a_2 ad = interstitialAd;
        // Nothing is shown while the load is pending or after it failed. The field is cleared
        // after e(this), so a second finish() call shows nothing.
        if (ad != null) {
            ad.e(this);
            interstitialAd = null;
        }
    }

    public void finish() {
        // Every finish() on this activity runs showInterstitialAd first, whichever route picked
        // the background.
        showInterstitialAd();
        super.finish();
    }

    public void fromGallery(View view) {
        // From API 33 on, READ_EXTERNAL_STORAGE is not checked and the picker opens directly. The
        // first refusal records that the user was asked; later taps go to handlePermissionDenied
        // instead of requesting again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if ((Boolean) PreferenceHelper.get(this, PreferenceHelper.permissionAskedKey)) {
                PermissionHelper.handlePermissionDenied(this, "android.permission.READ_EXTERNAL_STORAGE", getString(R.string.permission_msg_two));
            } else {
                PreferenceHelper.put(this, PreferenceHelper.permissionAskedKey, true);
                PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", getString(R.string.permission_msg_one));
            }
        } else {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            // Request code 0 is the value onActivityResult matches.
            startActivityForResult(intent, 0);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick is ignored.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String[] projection = {"_data"};
            // Only the _data column is asked for; it holds the file path that Glide loads below.
            Cursor cursor = getContentResolver().query(intent.getData(), projection, null, null, null);
            // A pick with no row or no path leaves the chooser open.
            if (!cursor.moveToFirst() || cursor.getColumnIndex(projection[0]) < 0) {
                cursor.close();
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Decodes the image sized to the screen in pixels; the callback stores it as the
            // background and closes.
            Glide.with(this).asBitmap().load(path).into(new CustomTarget(displayMetrics.widthPixels, displayMetrics.heightPixels) {
                // Glide calls this untyped. asBitmap() means the resource is a Bitmap, so it is
                // cast and forwarded.
                public void onResourceReady(Object obj, Transition transition) {
                    onBitmapReady((Bitmap) obj, transition);
                }

                public void onBitmapReady(Bitmap bitmap, Transition transition) {
                    Log.d("Glide Wid height &&&&&&", "width " + bitmap.getWidth() + "  height  " + bitmap.getHeight());
                    // Index -1 is this picture, which the wallpaper reads back from the file.
                    try (FileOutputStream out = openFileOutput("gallery_bg.jpg", MODE_PRIVATE)) {
                        // Quality 100 keeps the most detail. The index is saved only when the
                        // write finishes without an IOException; otherwise the earlier selection
                        // stays.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        saveSelectedBackground(-1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This also runs after a failed write, so the chooser closes either way.
                    SelectBackgroundActivity.this.finish();
                }

                // No view holds the bitmap here, so there is nothing to release.
                public void onLoadCleared(Drawable drawable) {
                }
            });
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_background);
        loadInterstitialAd();
        // On recreation the fragment manager restores the existing fragment. Adding one only on a
        // first start avoids two lists stacked in the container.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BackgroundFragment()).commit();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_background, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The settings item is consumed without any action.
        if (menuItem.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static class BackgroundFragment extends Fragment {
        private View.OnClickListener noOpClickListener = new View.OnClickListener() {
            public void onClick(View view) {
            }
        };

        private void setupBackgroundList() {
            final int[] backgroundIds = Backgrounds.backgroundIds;
            ((ListView) requireView().findViewById(R.id.stickersDialogListView)).setAdapter(new StickerGridAdapter(getContext(), 0, backgroundIds) {
                public void onStickerClick(int index) {
                    ((SelectBackgroundActivity) BackgroundFragment.this.getActivity()).saveSelectedBackground(index);
                    BackgroundFragment.this.getActivity().finish();
                    // The toast is built after finish() is requested; the activity stays a valid
                    // context until it is destroyed.
                    Toast.makeText(BackgroundFragment.this.getActivity(), "Wallpaper Style Selected!!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Runs after onCreateView, so requireView() in setupBackgroundList has the inflated
         * layout.
         */
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
            setupBackgroundList();
        }

        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            return layoutInflater.inflate(R.layout.fragment_select_background, viewGroup, false);
        }
    }
}
