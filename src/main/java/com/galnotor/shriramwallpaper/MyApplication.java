/*
 * Keeps one ad preloaded for the whole process and shows it on request. onCreate registers the
 * application for activity lifecycle callbacks, which track the latest started activity, and as a
 * process lifecycle observer, whose ON_START handler loads an ad when none is fresh or loading.
 * showAdIfAvailable passes the caller's activity and AdDismissCallback to AppOpenAdManager.showAd.
 * Each exit path there calls onComplete: already showing, not ready, dismissed, or failed to show.
 * After an ad is dismissed or fails, the reference is cleared and a new load starts.
 */
package com.galnotor.shriramwallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Date;

import k2.f_2;
import k2.k_2;
import k2.l_2;
import m2.a_2;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAdManager adManager;
    /**
     * Only activities started while no ad is showing replace this reference.
     */
    private Activity currentActivity;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner reports ON_START once when the app as a whole comes to the
        // foreground, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adManager = new AppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        Log.d("onMOveToForeground","onMoveToForeground");
        if (!adManager.isAdAvailable() && !adManager.isLoading) {
            adManager.loadAd(MyApplication.this);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!adManager.isShowing){
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
    public interface AdDismissCallback {
        void onComplete();
    }

    private class AppOpenAdManager {
        /**
         * A null value means there is no usable ad. A non-null value can still be unusable once it
         * is older than the age limit in isAdAvailable.
         */
        private a_2 appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowing = false;
        private long loadTime = 0;
        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            Log.d("loadAd","loadAd");
            // Prevents overlapping requests and keeps a fresh, unused ad from being replaced.
            if (isLoading || isAdAvailable()) {
                return;
            }
            // Set before the request is made, so a second call that arrives before either callback
            // returns early.
            isLoading = true;
            f_2 adRequest = new f_2.a_2().c();
            a_2.c(
                    context,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    adRequest,
                    new a_2.a_3() {
                        @Override
                        public void a(l_2 loadAdError) {
                            // Handle the error.
                            isLoading = false;
                            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.c());
                        }

                        @Override
                        public void b(a_2 ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            // Milliseconds since the epoch, compared against the current time in
                            // wasLoadTimeLessThanNHoursAgo.
                            loadTime = (new Date()).getTime();
                            Log.d("AppOpenAdManager", "onAdLoaded.");
                        }

                    });
        }
        private boolean isAdAvailable() {
            // An ad loaded more than 4 hours ago counts as unavailable, so loadAd will request a
            // replacement even though appOpenAd is still set.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }
        public AppOpenAdManager() {
        }


        private void showAd(final Activity activity, final AdDismissCallback callback) {
            if (isShowing) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                // A call made during a show completes at once and does not start a second show.
                callback.onComplete();
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // The callback runs before the load is started, so the caller is not kept waiting
                // for a new ad.
                callback.onComplete();
                loadAd(activity);
                return;
            }
            Log.d("AppOpenAdManager", "Will show ad.");
            appOpenAd.d(
                    new k_2() {
                        @Override
                        public void b() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                            callback.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void c(k2.a_2 adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;

                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.c());
                            callback.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void e() {
                            // Called when fullscreen content is shown.
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before the call on the next line, so onActivityStarted calls made during it
            // leave currentActivity unchanged.
            isShowing = true;
            appOpenAd.e(activity);
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // With numHours 4, the limit is 4 × 3,600,000 = 14,400,000 ms. An ad loaded 3 hours
            // ago gives 10,800,000, which is below the limit, so the result is true. While
            // loadTime is still 0, the difference is the whole epoch time and the result is false.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }
    public void showAdIfAvailable(
            final Activity activity,
            MyApplication.AdDismissCallback onShowAdCompleteListener) {

        // The callback is not checked for null, and every showAd path calls it.
        adManager.showAd(activity,onShowAdCompleteListener);
    }

}
