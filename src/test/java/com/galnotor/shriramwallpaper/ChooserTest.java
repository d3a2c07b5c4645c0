/*
 * Robolectric tests for the background chooser, the gallery pick, the settings screen and the
 * sticker grid adapter. Each test checks what lands in the shared settings file and, where it
 * matters, what a wallpaper engine then draws into the HostSurface buffer. Thumbnail decoding runs
 * on a PausedExecutorService so the test decides when async work finishes. The main looper is
 * idled by hand after each UI step.
 */
package com.galnotor.shriramwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.util.Backgrounds;
import app.util.PreferenceHelper;
import com.galnotor.shriramwallpaper.views.PagerImageView;

/**
 * HostSurface replaces every wallpaper engine's surface holder, so engines created here draw into
 * buffers the tests can inspect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class ChooserTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The file name must match the one the app writes, or every settings assertion reads defaults.
     */
    private final SharedPreferences settings = app.getSharedPreferences("love_name_live_wallpaper_settings", 0);

    /** The gallery's media provider: one picture, whose file path is in its "_data" column, or no row. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can change the picked file between queries; null makes the query return
         * no rows.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single _data column is all the query returns, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            if (path != null) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs only tasks already due on the paused main looper; delayed posts need idleFor.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Records, in order, every bitmap a view draws through drawBitmap(Bitmap, Matrix, Paint) on a
     * throwaway 100x100 canvas; other overloads are not recorded.
     */
    private static List<Bitmap> drawnBy(View view) {
        List<Bitmap> drawn = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn.add(bitmap);
            }
        });
        return drawn;
    }

    @Test
    public void choosingABackgroundStoresItAndTheWallpaperDrawsIt() {
        // The engine is visible before the choice is made, so its next frame shows what was
        // stored.
        WallpaperService.Engine engine = Robolectric.setupService(MyNameWallpaperService.class).onCreateEngine();
        HostSurface.give(320, 470);
        engine.onVisibilityChanged(true);
        // Pausing the async executor lets the test see the placeholder drawable before the
        // thumbnail decode runs.
        PausedExecutorService decoder = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(decoder);

        SelectBackgroundActivity chooser = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
        ListView list = chooser.findViewById(R.id.stickersDialogListView);
        // Six thumbnails in rows of three give two list rows.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0's second slot holds index 1, so choosing it stores selected_bg 1.
        PagerImageView second = list.getChildAt(0).findViewById(R.id.dialogPagerImageViewTwo);
        assertEquals("shape9", HostSurface.drawableName(drawnBy(second).get(0)));
        // Running the queued decodes and then the main looper delivers the thumbnail to the view.
        decoder.runAll();
        idle();
        assertEquals("bg_2_thumb", HostSurface.drawableName(second.getBitmap()));

        second.performClick();
        assertEquals(1, settings.getInt("selected_bg", 0));
        assertNotNull(settings.getString("chooseBg", null));
        assertEquals("interstitial shown over SelectBackgroundActivity",
                ShadowLog.getLogsForTag("v2.a_2").get(0).msg);
        assertTrue(chooser.isFinishing());
        assertEquals("Wallpaper Style Selected!!", ShadowToast.getTextOfLatestToast());
        // 20 ms of looper time lets the visible engine draw a new frame, whose first bitmap is the
        // full bg_2 rather than its thumbnail.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("bg_2", HostSurface.drawableName(HostSurface.lastFrame.get(0).bitmap));
    }

    @Test
    public void galleryPickBecomesTheBackgroundThatTheWallpaperDraws() throws Exception {
        // Copies a bundled image into the cache directory so the picked file is real and
        // decodable.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.bg_1);
             FileOutputStream out = new FileOutputStream(picture)) {
            in.transferTo(out);
        }
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");

        SelectBackgroundActivity chooser = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
        chooser.fromGallery(null);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        // The first result arrives while Gallery.path is null; with no row, the chooser stays
        // open.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, picked);
        assertFalse(chooser.isFinishing());

        Gallery.path = picture.getPath();
        // The second result, now with a real path, needs real time as well as looper idling. The
        // loop sleeps and idles up to 500 times, about five seconds, until the chooser finishes.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, picked);
        for (int i = 0; i < 500 && !chooser.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(chooser.isFinishing());
        assertEquals("width 320  height  569", ShadowLog.getLogsForTag("Glide Wid height &&&&&&").get(0).msg);
        // A gallery pick stores -1 in place of a bundled index.
        assertEquals(-1, settings.getInt("selected_bg", 0));
        // A fresh engine then draws the bitmap decoded from gallery_bg.jpg in the files directory,
        // checked through the path Robolectric records at decode.
        WallpaperService.Engine engine = Robolectric.setupService(MyNameWallpaperService.class).onCreateEngine();
        HostSurface.give(320, 470);
        engine.onVisibilityChanged(true);
        idle();
        assertEquals(new File(app.getFilesDir(), "gallery_bg.jpg").getPath(),
                shadowOf(HostSurface.lastFrame.get(0).bitmap).getCreatedFromPath());
    }

    @Test
    public void galleryAsksForStorageBelowApi33ThenExplainsThenOpens() {
        // SDK_INT is forced to 32 to reach the storage-permission branch and restored in finally,
        // because the static field would otherwise carry into later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            SelectBackgroundActivity chooser = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
            chooser.fromGallery(null);
            // The first call records that permission was asked and requests it with code 56;
            // Robolectric shows the request as a started REQUEST_PERMISSIONS activity.
            assertTrue((Boolean) PreferenceHelper.get(chooser, PreferenceHelper.permissionAskedKey));
            assertEquals(56, shadowOf(chooser).getLastRequestedPermission().requestCode);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                    shadowOf(chooser).getNextStartedActivity().getAction());

            // Asked before, no rationale due and still denied, so the second call offers the app's
            // details screen instead of asking again.
            chooser.fromGallery(null);
            AlertDialog toSettings = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(chooser.getString(R.string.permission_msg_two), shadowOf(toSettings).getMessage().toString());
            toSettings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent settingsScreen = shadowOf(chooser).getNextStartedActivity();
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settingsScreen.getAction());
            assertEquals("package:com.galnotor.shriramwallpaper", settingsScreen.getDataString());

            // With a rationale due, a dialog explains first, and its positive button issues a
            // fresh permission request.
            shadowOf(chooser.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
            chooser.fromGallery(null);
            AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(chooser.getString(R.string.permission_msg_one), shadowOf(rationale).getMessage().toString());
            Object asked = shadowOf(chooser).getLastRequestedPermission();
            rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // A different request object shows a second request was made.
            assertNotSame(asked, shadowOf(chooser).getLastRequestedPermission());
            assertEquals(STORAGE, shadowOf(chooser).getLastRequestedPermission().requestedPermissions[0]);

            // Once the permission is granted, the call goes straight to the image pick.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            chooser.fromGallery(null);
            assertEquals(Intent.ACTION_PICK, shadowOf(chooser).getNextStartedActivityForResult().intent.getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void settingsRefuseAnEmptyNameAndStoreWhatTheEngineReads() {
        MyPreferenceActivity screen = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        PreferenceScreen preferences = screen.getPreferenceScreen();
        EditTextPreference name = (EditTextPreference) preferences.findPreference("nameFirst");

        // Position 0 is the name preference; onItemClick opens its dialog without a real list
        // view.
        preferences.onItemClick(null, null, 0, 0);
        name.getEditText().setText("");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        // The default name is already stored before any edit, so an empty entry leaves it in
        // place.
        assertEquals(screen.getString(R.string.default_name), settings.getString("nameFirst", null));

        preferences.onItemClick(null, null, 0, 0);
        name.getEditText().setText("Sita Ram");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Sita Ram", settings.getString("nameFirst", null));

        // Each pair is {screen position, list entry}; together the three choices are expected to
        // store nameCount 5, fontSize 54 and animationSelected Move.
        int[][] choices = {{3, 0}, {4, 3}, {5, 2}};
        for (int[] choice : choices) {
            preferences.onItemClick(null, null, choice[0], 0);
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
            list.getListView().performItemClick(null, choice[1], 0);
            // ListPreference posts its own dismissal on the dialog's view, which Robolectric does not run
            list.dismiss();
            idle();
        }
        assertEquals("5", settings.getString("nameCount", null));
        assertEquals("54", settings.getString("fontSize", null));
        assertEquals("Move", settings.getString("animationSelected", null));
        // A new engine reads the stored values on creation: five name sprites carrying the stored
        // text, with animation type 3 for Move.
        Vector<AnimatedSticker> names = ReflectionHelpers.getField(
                Robolectric.setupService(MyNameWallpaperService.class).onCreateEngine(), "nameSprites");
        assertEquals(5, names.size());
        assertEquals("Sita Ram", names.get(0).text);
        assertEquals(3, names.get(0).animationType);

        // Position 2 opens the background chooser.
        preferences.onItemClick(null, null, 2, 0);
        assertEquals(SelectBackgroundActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stickerRowsHoldThreeAndHideTheEmptySlotsOfTheLastRow() {
        // A paused executor keeps thumbnail decodes from running, so only layout and clicks are
        // exercised.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        List<Integer> clicked = new ArrayList<>();
        // Seven ids make rows of 3, 3 and 1, leaving two empty slots in the last row; the seventh
        // id repeats the first.
        int[] seven = new int[7];
        System.arraycopy(Backgrounds.backgroundIds, 0, seven, 0, 6);
        seven[6] = Backgrounds.backgroundIds[0];
        StickerGridAdapter adapter = new StickerGridAdapter(app, 0, seven) {
            @Override
            public void onStickerClick(int position) {
                clicked.add(position);
            }
        };
        // ceil(7 / 3) = 3 rows.
        assertEquals(3, adapter.getCount());
        FrameLayout parent = new FrameLayout(app);
        View last = adapter.getView(2, null, parent);
        assertEquals(View.GONE, last.findViewById(R.id.stickersDialogImageTwo).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.stickersDialogImageThree).getVisibility());
        // Slot one of row 2 is index 2 * 3 + 0 = 6.
        last.findViewById(R.id.dialogPagerImageViewOne).performClick();

        // Reusing the last row's view for row 0 must make its hidden slots visible again, or
        // recycled rows keep gaps.
        View recycled = adapter.getView(0, last, parent);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.stickersDialogImageTwo).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.stickersDialogImageThree).getVisibility());
        // Slot three of row 0 is index 2, so the clicks report 6 then 2.
        recycled.findViewById(R.id.dialogPagerImageViewThree).performClick();
        assertEquals(List.of(6, 2), clicked);
        // Six ids fill exactly two rows.
        assertEquals(2, new StickerGridAdapter(app, 0, Backgrounds.backgroundIds) {
            @Override
            public void onStickerClick(int position) {
            }
        }.getCount());
    }
}
