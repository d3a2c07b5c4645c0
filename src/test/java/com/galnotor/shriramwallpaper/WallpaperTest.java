/*
 * Robolectric tests of the live wallpaper engine and the sprites it draws, with HostSurface
 * installed as a shadow to record each frame's draws. startEngine creates the engine from
 * MyNameWallpaperService, gives it a 320 by 470 surface and makes it visible; run() then moves the
 * looper clock so that frames get drawn. Tests change the settings file and check the next frames,
 * or read the engine's sprite vectors by reflection. The later tests drive AnimatedSticker,
 * StickerData with WallpaperMotion, and the BitmapUtils sample-size math directly, without an
 * engine.
 */
package com.galnotor.shriramwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.util.BitmapUtils;
import app.util.WallpaperMotion;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class WallpaperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The engine reads this preferences file; the tests write it with commit(), which saves at
     * once, before the clock moves.
     */
    private final SharedPreferences settings = app.getSharedPreferences("love_name_live_wallpaper_settings", 0);

    private WallpaperService.Engine startEngine() {
        WallpaperService.Engine engine = Robolectric.setupService(MyNameWallpaperService.class).onCreateEngine();
        // The size is given before the engine turns visible, so the first frames are drawn at 320
        // by 470. The edge tests below rely on that size.
        HostSurface.give(320, 470);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void run(int millis) {
        // Moves the clock in one jump and runs whatever falls due; run(0) runs only tasks that are
        // already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many bitmaps the last frame drew, by drawable name without its number. */
    private Map<String, Integer> lastFrame() {
        Map<String, Integer> drawn = new TreeMap<>();
        for (HostSurface.Draw draw : HostSurface.lastFrame) {
            // Strips trailing digits, so "bg_1" counts as "bg_", "jai_shree_ram_3" as
            // "jai_shree_ram_" and "bg_1_star2" as "bg_1_star".
            drawn.merge(HostSurface.drawableName(draw.bitmap).replaceAll("\\d+$", ""), 1, Integer::sum);
        }
        return drawn;
    }

    private static <T> Vector<T> field(WallpaperService.Engine engine, String name) {
        // The cast is unchecked; the caller picks the element type, and a wrong choice only fails
        // when an element is used.
        return ReflectionHelpers.getField(engine, name);
    }

    @Test
    public void engineDrawsItsFramesAndFollowsTheSettings() {
        WallpaperService.Engine engine = startEngine();
        run(200);
        // 200 ms must give at least 15 frames.
        assertTrue(HostSurface.frames >= 15);
        HostSurface.Draw background = HostSurface.lastFrame.get(0);
        assertEquals("bg_1", HostSurface.drawableName(background.bitmap));
        // The background's full rectangle, mapped through its draw matrix, must cover the whole
        // 320 by 470 surface.
        RectF covered = new RectF(0, 0, background.bitmap.getWidth(), background.bitmap.getHeight());
        background.matrix.mapRect(covered);
        assertTrue(covered.contains(new RectF(0, 0, 320, 470)));
        // The default frame draws 1 background, 15 names and 100 stars from the bg_1 star set.
        assertEquals(Map.of("bg_", 1, "jai_shree_ram_", 15, "bg_1_star", 100), lastFrame());

        // The name count is stored as a string. selected_bg 5 must draw bg_6 with the star_ set
        // and 5 names.
        settings.edit().putInt("selected_bg", 5).putString("nameCount", "5").commit();
        run(100);
        assertEquals("bg_6", HostSurface.drawableName(HostSurface.lastFrame.get(0).bitmap));
        assertEquals(Map.of("bg_", 1, "jai_shree_ram_", 5, "star_", 100), lastFrame());

        engine.onVisibilityChanged(false);
        int frames = HostSurface.frames;
        run(100);
        // While the engine is hidden, 100 ms adds no frames.
        assertEquals(frames, HostSurface.frames);
        engine.onVisibilityChanged(true);
        run(100);
        assertTrue(HostSurface.frames > frames);
        engine.onSurfaceDestroyed(null);
        frames = HostSurface.frames;
        run(100);
        assertEquals(frames, HostSurface.frames);
        // With no surface, an offset change must not draw a frame either.
        HostSurface.surface = null;
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        assertEquals(frames, HostSurface.frames);
    }

    @Test
    public void finishedStickersAreReplacedEveryFiftyFrames() {
        WallpaperService.Engine engine = startEngine();
        List<AnimatedSticker> first = new ArrayList<>(field(engine, "nameSprites"));
        // After 1500 ms the vector still holds 15 stickers, but the first one has finished and
        // been replaced. Its replacement takes the default name, since none is set.
        run(1500);
        Vector<AnimatedSticker> now = field(engine, "nameSprites");
        assertEquals(15, now.size());
        assertFalse(now.contains(first.get(0)));
        assertTrue(first.get(0).isFinished());
        assertEquals(app.getString(R.string.default_name), now.lastElement().text);

        settings.edit().putString("nameCount", "4").commit();
        // The vector is read straight after the commit and checked after the run, so the engine
        // must keep using this same Vector.
        Vector<AnimatedSticker> four = field(engine, "nameSprites");
        AnimatedSticker last = four.get(3);
        // Marks one sticker finished by reflection. After 600 ms it must be gone, and the count
        // must stay at 4.
        ReflectionHelpers.setField(last, "finished", true);
        run(600);
        assertEquals(4, four.size());
        assertFalse(four.contains(last));
    }

    @Test
    public void stickerFadesInAndFinishesOnlyAfterFadingOut() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        AnimatedSticker sticker = new AnimatedSticker("Ram", 0, 0, 3, true, 1f, 0f, 0, app, bitmap);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 300; i++) {
            sticker.draw(canvas);
        }
        // Three hundred draws bring the sticker to full alpha without finishing it.
        assertEquals(255, sticker.paint.getAlpha());
        assertFalse(sticker.isFinished());
        sticker.setActive(true);
        // After setActive(true), the 127th draw still leaves it running and the 128th finishes it.
        for (int i = 0; i < 127; i++) {
            sticker.draw(canvas);
        }
        assertFalse(sticker.isFinished());
        sticker.draw(canvas);
        assertTrue(sticker.isFinished());
    }

    @Test
    public void stickerMotions() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        AnimatedSticker rotating = new AnimatedSticker("Ram", 0, 0, 1, false, 1f, 360f, 0, app, bitmap);
        rotating.draw(canvas);
        // The angle stays 0 on the first draw and reaches 1 on the second.
        assertEquals(0f, rotating.angle, 0f);
        rotating.draw(canvas);
        assertEquals(1f, rotating.angle, 0f);

        AnimatedSticker pulsing = new AnimatedSticker("Ram", 0, 0, 2, true, 1.499f, 0f, 0, app, bitmap);
        pulsing.draw(canvas);
        // Starting at 1.499, the first draw turns scalingUp off, and the second leaves the scale
        // within 1e-4 of 1.499.
        assertFalse(pulsing.scalingUp);
        pulsing.draw(canvas);
        assertEquals(1.499f, pulsing.scale, 1e-4f);

        AnimatedSticker moving = new AnimatedSticker("Ram", 95, 0, 3, false, 1f, 0f, 0, app, bitmap);
        moving.draw(canvas);
        // Each draw moves x by speed.
        assertEquals(95 + moving.speed, moving.x);
        moving.x = 101;
        moving.draw(canvas);
        // Once x is past the 100-pixel canvas, the next draw restarts it at -20 plus speed. That
        // -20 equals the 20-pixel bitmap width, to the left of the edge.
        assertEquals(-20 + moving.speed, moving.x);
    }

    @Test
    public void animationSettingPicksTheStickerMotion() {
        String[] animations = app.getResources().getStringArray(R.array.animationList);
        for (int i = 0; i < 3; i++) {
            settings.edit().putString("animationSelected", animations[i]).commit();
            // A fresh engine is started for each value, so each one reads the setting anew.
            // Entries 0 to 2 give types 1 to 3, and only entry 1 starts with scalingUp set.
            AnimatedSticker sticker = (AnimatedSticker) field(startEngine(), "nameSprites").get(0);
            assertEquals(i + 1, sticker.animationType);
            assertEquals(i == 1, sticker.scalingUp);
        }
        assertEquals(app.getString(R.string.zoominout), animations[1]);
        settings.edit().putString("animationSelected", "none of them").commit();
        // A value not in the list falls back to type 2.
        assertEquals(2, ((AnimatedSticker) field(startEngine(), "nameSprites").get(0)).animationType);
    }

    @Test
    public void eachBackgroundHasItsStarSetAndCount() {
        String[] sets = {"bg_1_star[1-4]", "bg_2_star[1-3]", "bg_3_star[1-4]", "bg_4_star[1-4]", "bg_5_star[1-4]", "star_[1-4]"};
        int[] counts = {100, 50, 130, 35, 40, 100};
        for (int bg = 0; bg < sets.length; bg++) {
            settings.edit().putInt("selected_bg", bg).commit();
            Vector<StickerData> stars = field(startEngine(), "stars");
            // For example, selected_bg 1 must give exactly 50 stars, all drawn from bg_2_star1 to
            // bg_2_star3.
            assertEquals(counts[bg], stars.size());
            for (StickerData star : stars) {
                assertTrue(HostSurface.drawableName(star.getBitmap()).matches(sets[bg]));
            }
        }
    }

    @Test
    public void starsTurnBackPastTheEdgesAndRestartAtTheTop() {
        WallpaperService.Engine engine = startEngine();
        Vector<StickerData> stars = field(engine, "stars");
        stars.get(0).setX(-150);
        stars.get(0).setMovingRight(false);
        stars.get(1).setX(320 + 150);
        stars.get(1).setMovingRight(true);
        // Sets star 2 to 1.2 times the height, 564. One due frame must then turn stars 0 and 1
        // back and restart star 2 one bitmap height above the top.
        stars.get(2).setY(470 * 1.2f);
        run(0);
        assertTrue(stars.get(0).isMovingRight());
        assertFalse(stars.get(1).isMovingRight());
        assertEquals(-stars.get(2).getBitmap().getHeight(), stars.get(2).getY(), 0f);
    }

    @Test
    public void motionFallsDownAndTurnsOnceTheSpeedFactorRunsOut() {
        StickerData star = new StickerData(10, 0, 1, 1f, 0.001f, null, true);
        star.setTurning(true);
        star.setSpeedFactor(0.004f);
        WallpaperMotion.update(star);
        // One update must leave y at 70 times 0.001 and record a positive update time.
        assertEquals(70f * 0.001f, star.getY(), 1e-6f);
        assertTrue(star.getLastUpdateTime() > 0);
        // A turn with a speed factor of 0.004 must end within this one update, leaving the star
        // moving left with a factor of 0.
        assertFalse(star.isMovingRight());
        assertFalse(star.isTurning());
        assertEquals(0f, star.getSpeedFactor(), 0f);
    }

    @Test
    public void sampleSizes() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the outWidth and outHeight fields are set; no image is decoded.
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Shrinking 4000 by 3000 to 1000 by 750 must give 2, and a request equal to the source
        // size must give 1.
        assertEquals(2, BitmapUtils.computeInSampleSize(options, 1000, 750));
        assertEquals(1, BitmapUtils.computeInSampleSize(options, 4000, 3000));
        options.outWidth = 1000;
        options.outHeight = 1000;
        // Fitting 1000 by 1000 into 500 by 500 must give 3, and an equal size must give 1.
        assertEquals(3, BitmapUtils.computeSampleSizeFit(options, 500, 500));
        assertEquals(1, BitmapUtils.computeSampleSizeFit(options, 1000, 1000));
    }
}
