/*
 * Main screen of the app: its buttons open the background chooser, the live wallpaper picker
 * preset to MyNameWallpaperService, the store, rating and sharing. onCreate records the screen
 * size, may show the rate dialog, then starts requestConsent. Its callbacks call initializeAds
 * once consentInformation.a() returns true, and the callback of MobileAds.a then loads two
 * banners. The top banner goes straight into adHolder. The bottom one stays detached until back()
 * places it in the exit dialog, which is also where the back key leads.
 */
package com.galnotor.shriramwallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.BitmapUtils;
import k2.g_2;
import k2.h_2;

public class SetWallpaperActivity extends Activity {
    private b5.c_2 consentInformation = null;
    private int screenHeight;
    private int screenWidth;
    private h_2 bottomBannerAd;
    private h_2 topBannerAd;
    /**
     * Stays true after the first initializeAds call, so the banners are created at most once per
     * activity.
     */
    private AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Ads can start from three places: the form's dismissed callback, the success callback after
     * the form request, or right after the update request if the stored state already passes the
     * same check. Several can run, so initializeAds guards against a repeat.
     */
    private void requestConsent() {
        b5.d_2 params = new b5.d_2.a_2().a();
        this.consentInformation = b5.f_2.a(this);
        Log.d("ShriRamWallpaper", "gdpr: " + consentInformation);
        this.consentInformation.b(this, params, new b5.c_2.b_2() {
            public void a() {
                Log.d("ShriRamWallpaper", "gdpr: Requesting to show the form if requred");
                b5.f_2.b(SetWallpaperActivity.this, new b5.b_2.a_2() {
                    public void a(b5.e_2 formError) {
                        // A form that closed without error, or none that was needed, gives null.
                        if (formError != null) {
                            Log.w("ShriRamWallpaper", "gdpr  " + String.format("%s: %s", formError.a(), formError.b()));
                        }
                        if (SetWallpaperActivity.this.consentInformation.a()) {
                            SetWallpaperActivity.this.initializeAds();
                        }
                    }
                });
                if (SetWallpaperActivity.this.consentInformation != null && SetWallpaperActivity.this.consentInformation.a()) {
                    SetWallpaperActivity.this.initializeAds();
                }
            }

        }, new b5.c_2.a_2() {
            public void a(b5.e_2 formError) {
                Log.d("ShriRamWallpaper", "onConsentInfoUpdateFailure: " + formError);
            }
        });
        if (this.consentInformation != null && this.consentInformation.a()) {
            initializeAds();
        }
    }

    /**
     * The flag is set right after MobileAds.a is called rather than in its callback. A second
     * consent callback arriving while the first is still pending therefore returns without calling
     * again.
     */
    private void initializeAds() {
        if (!adsInitialized.get()) {
            MobileAds.a(this, new q2.c_2() {
                public void a(q2.b_2 status) {
                    loadTopBanner();
                    loadBottomBanner();
                }
            });
            adsInitialized.set(true);
        }
    }

    private void loadTopBanner() {
        this.topBannerAd = new h_2(this);
        // Attached to adHolder before b(...) is called, unlike the bottom banner.
        this.topBannerAd.setAdSize(BitmapUtils.getAdSize(this));
        this.topBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        ((LinearLayout) findViewById(R.id.adHolder)).addView(this.topBannerAd);
        this.topBannerAd.b(BitmapUtils.createAdRequest());
    }

    private void loadBottomBanner() {
        this.bottomBannerAd = new h_2(this);
        // Built but not attached to any layout; back() adds it to the exit dialog.
        this.bottomBannerAd.setAdUnitId("YOUR_EXIT_BANNER_AD_UNIT_ID");
        this.bottomBannerAd.setAdSize(g_2.m);
        this.bottomBannerAd.b(BitmapUtils.createAdRequest());
    }

    public void back(View view) {
        // Full-screen translucent dialog; only the yes button finishes the activity.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.rewarded_sure_to_exit_dialog);
        dialog.findViewById(R.id.noButtonSureToExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.yesButtonSureToExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                SetWallpaperActivity.this.finish();
            }
        });
        // A view can have only one parent, and Android throws when adding a view that already has
        // one. After an earlier exit dialog was dismissed, the banner is still inside that
        // dialog's layout, so it is detached first.
        if (this.bottomBannerAd != null && this.bottomBannerAd.getParent() != null) {
            ((ViewGroup) this.bottomBannerAd.getParent()).removeView(this.bottomBannerAd);
        }
        // Before the banners load, the field is null and the dialog shows without a banner.
        if (this.bottomBannerAd != null) {
            ((RelativeLayout) dialog.findViewById(R.id.exit_dialog_rewarded_main_layout)).addView(this.bottomBannerAd);
        }
        dialog.show();
    }

    public void btnClicked(View view) {
        int id = view.getId();
        Intent intent = null;
        // Nested checks dispatch on the view id. Choose-background, rate and share build an intent
        // that is started at the end; more-apps and the live wallpaper picker return early. Any
        // other id leaves intent null and does nothing.
        if (id != R.id.imageButtonChooseBG) {
            if (id != R.id.imageButtonGoToLiveWallpaper) {
                if (id != R.id.imageButtonMoreApps) {
                    if (id != R.id.imageButtonRateApp) {
                        if (id == R.id.imageButtonShareApp) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // The share text carries a store link built from this class's Java
                            // package, and the chooser lets the user pick the target app.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey there!!! Just found this awesome app https://play.google.com/store/apps/details?id=" + SetWallpaperActivity.class.getPackage().getName());
                            shareIntent.setType("text/plain");
                            intent = Intent.createChooser(shareIntent, "Share App");
                        }
                    } else {
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + SetWallpaperActivity.class.getPackage().getName()));
                    }
                } else {
                    BitmapUtils.openStore(this);
                    return;
                }
            } else {
                Intent pickerIntent = new Intent();
                pickerIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // Preselects this app's wallpaper service in the system live wallpaper preview.
                pickerIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, MyNameWallpaperService.class));
                startActivityForResult(pickerIntent, 0);
                return;
            }
        } else {
            intent = new Intent(this, SelectBackgroundActivity.class).putExtra("fromApp", true);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void onBackPressed() {
        // The back key opens the confirm dialog instead of closing at once.
        back(null);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_set_wallpaper);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        // From the second launch on, this may put the rate dialog over this screen.
        AppRater.maybeShowRateDialog(this);
        requestConsent();
    }

    protected void onResume() {
        super.onResume();
    }
}
