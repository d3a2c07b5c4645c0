/*
 * Shows the splash for five seconds with a CountDownTimer that ticks every 100 ms. It reveals the
 * title and progress bar after a few ticks and advances the bar on each tick. When the timer ends,
 * MyApplication.showAdIfAvailable gets this activity and a callback, and the callback opens
 * SetWallpaperActivity. Any other Application subclass opens it directly.
 */
package com.galnotor.shriramwallpaper;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public class SplashActivity extends AppCompatActivity {
    private ImageView titleImage;
    private LinearProgressIndicator progressBar;
    private int progressCount = 0;
    /**
     * Kept so onDestroy can cancel it.
     */
    private CountDownTimer progressTimer;

    private void startProgressAnimation() {
        progressCount = 0; // Reset progress count
        progressTimer = new CountDownTimer(5000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                progressCount++;
                // On the fourth tick the count reaches 4, and a title still GONE is shown together
                // with the bar. Later ticks find it visible and skip this.
                if (progressCount > 3 && titleImage.getVisibility() == View.GONE) {
                    titleImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                // setProgress with an animate flag exists from API 24 (N); older versions jump
                // straight to the new value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Adds 100 per tick on top of the bar's current value.
                    progressBar.setProgress((progressBar.getProgress() + 100), true);
                } else {
                    progressBar.setProgress(progressBar.getProgress() + 100);
                }
            }

            @Override
            public void onFinish() {
                loadAdThenContinue();
            }
        }.start();
    }

    /**
     * Attempts to show an app open ad.
     * Continues to SetWallpaperActivity once the ad is done or if the application is not MyApplication.
     */
    private void loadAdThenContinue() {
        // Both branches end in openMainActivity, run on the UI thread.
        runOnUiThread(() -> {
            Application application = getApplication();
            if (application instanceof MyApplication) {
                ((MyApplication) application).showAdIfAvailable(
                        SplashActivity.this,
                        new MyApplication.AdDismissCallback() {
                            @Override
                            public void onComplete() {
                                openMainActivity();
                            }
                        });
            } else {
                // Log an error and open the main screen directly.
                Log.e("SplashActivity", "Failed to cast application to MyApplication.");
                openMainActivity();
            }
        });
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, SetWallpaperActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        titleImage = findViewById(R.id.splash_activity_title);
        progressBar = findViewById(R.id.progress_bar);
        startProgressAnimation();
    }

    /**
     * A splash that is left or recreated before its five seconds end stops its timer, so only the
     * splash on screen moves on.
     */
    @Override
    protected void onDestroy() {
        progressTimer.cancel();
        super.onDestroy();
    }
}
