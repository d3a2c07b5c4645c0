/*
 * Prints each step instead of asserting, so it reports how far start-up gets. The HostSurface
 * shadow gives the engine its surface holder, and its static frame fields carry the drawn result
 * back here.
 */
package com.galnotor.shriramwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start under Robolectric (README): opens the manifest's launcher activity, lets the
 * splash run to the main screen, then creates the live wallpaper's engine and shows it on a
 * surface, as the host does. Not part of the test suite: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Creates the process-lifecycle initializer provider before any activity, so it has run by
        // the time the first activity is set up.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so the run follows whatever the
        // manifest names as launcher; with no launcher, launch is null and this line fails.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("opened " + splash.getLocalClassName());
        // Five seconds of looper time lets delayed posts from the first activity fire; the next
        // started activity is null if none started in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("opened " + main.getLocalClassName());

        // give must run before visibility turns on, or lockCanvas returns null and nothing is
        // drawn.
        WallpaperService.Engine engine = Robolectric.setupService(MyNameWallpaperService.class).onCreateEngine();
        HostSurface.give(app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        engine.onVisibilityChanged(false);
        // Counts draws per drawable name in sorted order; for example, two draws of one bitmap
        // give {name=2}.
        Map<String, Integer> drawn = new TreeMap<>();
        for (HostSurface.Draw draw : HostSurface.lastFrame) {
            drawn.merge(HostSurface.drawableName(draw.bitmap), 1, Integer::sum);
        }
        System.out.println("wallpaper drew " + HostSurface.frames + " frames on a " + HostSurface.surface.getWidth()
                + "x" + HostSurface.surface.getHeight() + " surface; the last one drew " + drawn);
    }
}
