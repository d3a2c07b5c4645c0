/*
 * Robolectric tests of the app's screens, dialogs and ad flow, all driven through the main looper.
 * Each test opens activities through launch(), which records their controllers so that
 * endActivities can end every one and then let the looper run on. idle() moves the clock in 10 ms
 * steps, so timed checks can look in just before and just after a change. Results are read back
 * from three places: ad messages logged under the AppOpenAdManager tag, dialogs from ShadowDialog,
 * and started screens from each shadow activity's next started intent.
 */
package com.galnotor.shriramwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.util.BitmapUtils;
import com.galnotor.shriramwallpaper.views.BackgroundImageView;
import k2.h_2;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Holds the controllers of every activity opened by launch in the current test, in order.
     * JUnit 4 makes a new instance for each test, so the list starts empty every time.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * setup() takes the activity through create, start, resume and visible. Its controller is kept
     * so that endActivities can take it back down after the test.
     */
    private <T extends Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        launched.add(controller);
        return controller.get();
    }

    /** ProcessLifecycleOwner outlives a test: every activity ends, and its 700 ms delay passes. */
    @After
    public void endActivities() {
        // Pause, stop, destroy is the only order that is legal from the resumed state that setup()
        // leaves.
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        idle(700);
    }

    /** Runs the main looper for this long, in steps of 10 ms as the timers expect. */
    private static void idle(int millis) {
        // This first idle() runs everything already due without moving the clock, so idle(0) only
        // drains pending tasks.
        shadowOf(getMainLooper()).idle();
        // The loop runs ceil(millis / 10) steps, so 250 gives 25 steps and 0 gives none. A value
        // that is not a multiple of 10 rounds up: 5 still advances a whole 10 ms.
        for (int step = 0; step < millis; step += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static List<String> adLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenAdManager")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Takes the first child of the dialog's content frame, expects it to hold the buttons
     * directly, and casts its child at index; any other layout throws ClassCastException. The
     * tests use index 1 to open the store, 2 for the choice that only closes the dialog, and 3 for
     * the choice that stops further dialogs.
     */
    private static Button button(Dialog dialog, int index) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /** After a layout pass, the control is inside its window, with a size, and its word on one line. */
    static void assertOnScreen(View view) {
        // Runs the pending layout pass; without it, width and height can still be 0 and the size
        // check below fails.
        shadowOf(getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // The view's box must lie inside the root view. For example, a view at (10, 20) sized 100
        // by 40 needs a root of at least 110 by 60.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        // Buttons are TextViews, so their labels must not wrap; views that are not text pass this
        // check.
        assertTrue(!(view instanceof TextView) || ((TextView) view).getLineCount() == 1);
    }

    @Test
    public void splashShowsItsProgressThenOpensTheMainScreen() {
        ShadowChoreographer.setPaused(true);
        // An earlier splash is created and destroyed in full before the real one. The check on it
        // at the end makes sure that a destroyed splash never opens the main screen once its time
        // would have run out.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        SplashActivity splash = launch(SplashActivity.class);
        View title = splash.findViewById(R.id.splash_activity_title);
        View bar = splash.findViewById(R.id.progress_bar);
        // After launch, 25 steps (250 ms) must leave the title hidden and 10 more (350 ms in all)
        // must show it. That pins the moment it appears between those two times.
        idle(250);
        assertEquals(View.GONE, title.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The main screen must not have started yet at 350 ms.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // By about 5350 ms the splash must have started the main screen.
        idle(5000);
        assertEquals(SetWallpaperActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void appOpenAdLoadsInTheForegroundAndShowsWhenTheSplashEnds() {
        // Installs the initializer that makes ProcessLifecycleOwner follow the activities, so that
        // launching the splash counts as the process coming to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        SplashActivity splash = launch(SplashActivity.class);
        // The load is logged before any idle. The ad must therefore be requested during launch
        // itself, and the m2.a_2 stub answers within the call.
        assertTrue(adLog().contains("onAdLoaded."));
        idle(5000);
        List<String> log = adLog();
        // From "Will show ad." onward the log must be exactly this sequence, ending with a fresh
        // load after dismissal. If that message is missing, indexOf gives -1 and subList throws.
        assertEquals(List.of("Will show ad.", "onAdShowedFullScreenContent.", "onAdDismissedFullScreenContent.",
                "onAdLoaded."), log.subList(log.indexOf("Will show ad."), log.size()));
        // The main screen opens only after the ad sequence above has run.
        assertEquals(SetWallpaperActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showAdCompletesAtOnceWithoutAnAdOrWhileShowingElseAfterDismissal() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity activity = launch(Activity.class);
        // The counter is an array so the lambdas can change it. It traces the three cases: 1 after
        // the first call, which completes at once; still 1 after the second, which waits on a
        // showing ad; 2 after the third, made while that ad shows.
        int[] completed = new int[1];
        app.showAdIfAvailable(activity, () -> completed[0]++);
        assertEquals(1, completed[0]);
        app.showAdIfAvailable(activity, () -> completed[0]++);
        assertEquals(1, completed[0]);
        app.showAdIfAvailable(activity, () -> completed[0]++);
        assertEquals(2, completed[0]);
        idle(0);
        // idle(0) runs the dismissal that the m2.a_2 stub posts, which completes the second call.
        // The last log entry then shows that a new ad was loaded.
        assertEquals(3, completed[0]);
        assertEquals("onAdLoaded.", adLog().get(adLog().size() - 1));
    }

    @Test
    public void buttonsStartTheirScreens() {
        SetWallpaperActivity main = launch(SetWallpaperActivity.class);
        // The banner holder must contain exactly one child, the banner view.
        LinearLayout adHolder = main.findViewById(R.id.adHolder);
        assertEquals(1, adHolder.getChildCount());
        assertTrue(adHolder.getChildAt(0) instanceof h_2);
        // Reads the static bitmap by reflection and checks that it was decoded from the bg_home
        // resource.
        Bitmap background = ReflectionHelpers.getStaticField(BackgroundImageView.class, "backgroundBitmap");
        assertEquals(R.drawable.bg_home, shadowOf(background).getCreatedFromResId());
        for (int id : new int[] {R.id.imageButtonChooseBG, R.id.imageButtonGoToLiveWallpaper, R.id.imageButtonMoreApps,
                R.id.imageButtonRateApp, R.id.imageButtonShareApp}) {
            assertOnScreen(main.findViewById(id));
        }

        main.findViewById(R.id.imageButtonChooseBG).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectBackgroundActivity.class.getName(), choose.getComponent().getClassName());
        // The default of false means that an intent without the fromApp extra fails this check.
        assertTrue(choose.getBooleanExtra("fromApp", false));

        main.findViewById(R.id.imageButtonGoToLiveWallpaper).performClick();
        // The live wallpaper screen is started for a result, with the component extra naming this
        // app's wallpaper service.
        Intent live = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", live.getAction());
        assertEquals(new ComponentName(main, MyNameWallpaperService.class),
                live.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        main.findViewById(R.id.imageButtonMoreApps).performClick();
        assertEquals("market://search?q=pub:Example Studio", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.imageButtonRateApp).performClick();
        assertEquals("market://details?id=com.galnotor.shriramwallpaper",
                shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.imageButtonShareApp).performClick();
        // Sharing goes through a chooser. Only the end of the shared text is checked, so the words
        // before the store path may change.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.galnotor.shriramwallpaper"));
    }

    @Test
    public void backAsksBeforeExitingAndTheBannerMovesIntoEachDialog() {
        SetWallpaperActivity main = launch(SetWallpaperActivity.class);
        main.onBackPressed();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        ViewGroup holder = first.findViewById(R.id.exit_dialog_rewarded_main_layout);
        View banner = holder.getChildAt(0);
        assertTrue(banner instanceof h_2);
        assertOnScreen(first.findViewById(R.id.yesButtonSureToExit));
        // The holder has height 0 because the h_2 stub measures itself as 0 by 0.
        assertEquals(0, holder.getHeight());
        first.findViewById(R.id.noButtonSureToExit).performClick();
        assertFalse(first.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Dialog second = ShadowDialog.getLatestDialog();
        // A second back press builds a new dialog that holds the same banner instance, and the
        // first holder is left empty. The banner must therefore be taken out of its old parent
        // before it is added to the new one.
        assertSame(banner, ((ViewGroup) second.findViewById(R.id.exit_dialog_rewarded_main_layout)).getChildAt(0));
        assertEquals(0, holder.getChildCount());
        second.findViewById(R.id.yesButtonSureToExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogShowsFromTheSecondLaunchAndRateOpensTheStorePage() {
        // The launch count lives in shared preferences, so it carries from the first activity over
        // to the second. The first launch shows no dialog; the second does.
        launch(SetWallpaperActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        SetWallpaperActivity second = launch(SetWallpaperActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog, 1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.galnotor.shriramwallpaper",
                shadowOf(second).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogCountsLaunchesUntilNoThanks() {
        Activity activity = launch(Activity.class);
        AppRater.maybeShowRateDialog(activity);
        assertNull(ShadowDialog.getLatestDialog());
        AppRater.maybeShowRateDialog(activity);
        Dialog later = ShadowDialog.getLatestDialog();
        // Index 2 only closes the dialog and keeps counting, so the next call builds a new dialog.
        button(later, 2).performClick();
        assertFalse(later.isShowing());
        AppRater.maybeShowRateDialog(activity);
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(third != later && third.isShowing());
        // Index 3 leaves launch_count at 3, the number of calls so far.
        button(third, 3).performClick();
        assertEquals(3, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        // After that choice a fourth call shows no new dialog, and the count no longer grows.
        AppRater.maybeShowRateDialog(activity);
        assertSame(third, ShadowDialog.getLatestDialog());
        assertEquals(3, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void moreAppsFallsBackToTheWebStoreWithoutAStoreApp() {
        Activity activity = launch(Activity.class);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only the web intent is given a resolver here, so openStore
        // has to fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        BitmapUtils.openStore(activity);
        // Only the data of the two intents is compared, not their flags or component.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
