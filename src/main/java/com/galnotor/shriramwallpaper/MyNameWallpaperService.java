/*
 * Draws an animated live wallpaper: a background picture scaled to cover the screen, name sprites
 * placed in the top 30% of the screen, and falling, rotating star bitmaps. The engine loads
 * everything in loadPreferences, which runs from the constructor and again on each preference
 * change and rebuilds both sprite lists. Drawing runs on a Handler: frameTick draws one frame
 * through drawFrame, advances the shared rotation and the star positions, and periodically
 * replaces finished name sprites. drawFrame re-posts frameTick 10 ms later while the wallpaper is
 * visible, and the visibility and surface callbacks start and stop that loop.
 */
package com.galnotor.shriramwallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Random;
import java.util.Vector;

import app.util.Backgrounds;
import app.util.BitmapCache;
import app.util.BitmapUtils;
import app.util.WallpaperMotion;

public class MyNameWallpaperService extends WallpaperService {

	/**
	 * Holds the preferences last passed to loadPreferences by any engine; the field is static, so
	 * with several engines the latest load wins.
	 */
	public static SharedPreferences sharedPrefs;

	@Override
	public Engine onCreateEngine() {
		return new LoveNameEngine();
	}

	/**
	 * Each engine listens to the "love_name_live_wallpaper_settings" file, the same one the
	 * settings screen writes, and reloads its bitmaps and sprites whenever a value there changes.
	 */
	class LoveNameEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private Handler handler;

		private Bitmap background;

		private boolean visible;

		private float fontSize;
		private int animationType;
		private boolean animationFlag;
		private int nameCount;
		private Bitmap ramImage1;
		private Bitmap ramImage2;

		private Bitmap ramImage3;
		private Bitmap ramImage4;
		private Vector<AnimatedSticker> nameSprites;

		private Vector<StickerData> stars;

		private Random random;

		private int screenHeight;

		private int screenWidth;
		/**
		 * Index of the chosen background; -1 selects the gallery file. Starting at -1 with
		 * background null makes the first load decode a picture whatever index is stored.
		 */
		int selectedBg = -1;

		private Bitmap flagFrames[];
		/**
		 * Runs once per frame on the engine's Handler; the drawFrame call inside it schedules the
		 * next run, so the loop needs no other timer.
		 */
		private Runnable frameTick = new Runnable() {
			public void run() {
				frameCount++;
				drawFrame();

				rotation++;
				if (rotation >= 360) {
					rotation = 0;
				}
				updateStars();

				// Every 50 frames, finished name sprites are replaced by new ones
				if (frameCount > 50) {
					// frameCount has to reach 51 before this branch runs, so the replacement pass
					// comes once per 51 ticks.
					frameCount = 0;
					// Skipped until the name bitmaps have been decoded.
					if (ramImage1 != null) {
						synchronized (nameSprites) {
							// Index 3 is read below, so the pass needs at least four sprites.
							if (nameSprites.size() > 3) {
								if (nameSprites.get(0)
										.isFinished()) {
									// The replacement takes its text from the removed sprite, which
									// remove() returns. The add at the end keeps the list size
									// unchanged.
									nameSprites.add(createNameSprite(nameSprites
											.remove(0).text));
								}

								// If index 0 was just replaced, the list has shifted left by one,
								// so this index and index 3 below now refer to the sprites that
								// followed them.
								if (nameSprites.get(1)
										.isFinished()) {
									nameSprites.add(createNameSprite(nameSprites
											.remove(1).text));
								}

								if (nameSprites.get(3)
										.isFinished()) {
									nameSprites.add(createNameSprite(nameSprites
											.remove(3).text));
								}

								// Only the first three sprites are switched on here; setActive is
								// not called for the rest in this pass.
								nameSprites.get(0)
										.setActive(true);
								nameSprites.get(1)
										.setActive(true);
								nameSprites.get(2)
										.setActive(true);
							}
						}
					}
				}
			}
		};
		private Matrix matrix;
		private float scaleX;
		private float scaleY;
		/**
		 * Ticks since the last replacement pass.
		 */
		private int frameCount;

		/**
		 * Rotation in degrees shared by every star, stepped by one per tick and wrapped to 0 at
		 * 360.
		 */
		private float rotation;

		/**
		 * Moves each star with WallpaperMotion, flips its horizontal direction once it is more
		 * than 100 px past either side, and respawns it at the top once it falls below 110% of the
		 * screen height; on a 1920 px screen that limit is 2112.
		 */
		private void updateStars() {
			for (int i = 0; i < stars.size(); i++) {
				WallpaperMotion.update(stars.get(i));
				if (stars.get(i).getX() < -100) {
					stars.get(i).setMovingRight(true);
				} else if (stars.get(i).getX() > (screenWidth + 100)) {
					stars.get(i).setMovingRight(false);
				}
				if (stars.get(i).getY() > ((float) screenHeight * 1.1f)) {
					resetStar(i);
				}
			}
		}

		private void drawFrame() {
			SurfaceHolder localSurfaceHolder = getSurfaceHolder();

			Canvas localCanvas = null;
			try {
				localCanvas = localSurfaceHolder.lockCanvas();
				// No canvas while the surface is not valid: the frame is skipped and the loop
				// below still runs.
				if (localCanvas != null) {
					// Clears the previous frame before the background is drawn.
					localCanvas.drawColor(0xff081727);
					if (matrix == null)
						matrix = new Matrix();
					scaleX = (float) localCanvas.getWidth()
							/ (float) background.getWidth();

					scaleY = (float) localCanvas.getHeight()
							/ (float) background.getHeight();
					// Taking the larger ratio makes the picture cover the whole canvas, cropping
					// the other axis. For a 1080×1920 canvas and a 1620×2880 bitmap both ratios
					// are 0.667; the translate moves the bitmap by (-270, -480) so its centre sits
					// on the canvas centre (540, 960), and scaling about that point shrinks it to
					// exactly 1080×1920.
					float scale = Math.max(scaleX, scaleY);

					matrix.reset();
					matrix.setTranslate(
							(localCanvas.getWidth() - background.getWidth()) >> 1,
							(localCanvas.getHeight() - background.getHeight())
									>> 1);
					matrix.postScale(scale, scale, localCanvas.getWidth() >> 1,
							localCanvas.getHeight() >> 1);

					localCanvas.drawBitmap(background, matrix, null);

					matrix.reset();

					// Drawing order sets the layering: background, then name sprites, then stars
					// on top.
					for (AnimatedSticker sprite : nameSprites) {
						sprite.draw(localCanvas);
					}
					for (int j = 0; j < stars.size(); j++) {

						matrix.reset();
						matrix.setScale(stars.get(j).getScale(),
								stars.get(j).getScale());
						// Rotates about the bitmap's own centre, which the scale moves to half
						// the scaled size. The post-translate then puts it on the star's (x, y).
						matrix.preRotate(
								rotation,
								(stars.get(j).getBitmap().getWidth() / 2.0f),
								(stars.get(j).getBitmap().getHeight() / 2.0f));
						// For a 40 px wide star at scale 0.5 and x = 300 the shift is 300 - 10 =
						// 290, so the scaled 20 px bitmap is centred on 300.
						matrix.postTranslate(
								stars.get(j).getX()
										- (stars.get(j).getBitmap()
												.getWidth()
												* stars.get(j).getScale() / 2),
								stars.get(j).getY()
										- (stars.get(j).getBitmap()
												.getHeight()
												* stars.get(j).getScale() / 2));
						localCanvas.drawBitmap(stars.get(j).getBitmap(),
								matrix, null);
					}
				}
			} finally {
				if (localCanvas != null) {
					try {
						localSurfaceHolder.unlockCanvasAndPost(localCanvas);
					}

					catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
			// Removing before posting keeps at most one tick queued even when drawFrame is also
			// called from onOffsetsChanged; with visible false the loop ends here.
			handler.removeCallbacks(frameTick);
			if (visible) {
				handler.postDelayed(frameTick, 10);
			}
		}

		/**
		 * Respawns a star just above the top edge and keeps its x. starType is 1–4, so
		 * loadStarBitmap always returns a bitmap here.
		 */
		private void resetStar(int i) {
			int starType = random.nextInt(4) + 1;
			float starScale = random.nextFloat() + 0.2F;
			float starSpeed = 0.001F;
			// Smaller stars fall slower: scale lies in [0.2, 1.2), and a scale of 0.7 falls in the
			// third tier and gets 0.0024.
			if (starScale <= 0.4F)
				starSpeed = 0.001F;
			else if ((starScale > 0.4F) && (starScale <= 0.6F))
				starSpeed = 0.0017F;
			else if ((starScale > 0.6F) && (starScale <= 0.8F))
				starSpeed = 0.0024F;
			else
				starSpeed = 0.003F;
			stars.get(i).setSpeed(starSpeed);
			stars.get(i).setScale(starScale);
			// Placed one bitmap height above the top so it enters from off screen; x and direction
			// keep their old values.
			stars.get(i).setY(
					-loadStarBitmap(selectedBg, starType).getHeight());
			stars.get(i).setBitmap(
					loadStarBitmap(selectedBg, starType));
		}

		/**
		 * Replaces every star with a new one at a random spot on the screen, with random type,
		 * scale and direction. The count comes from getStarCount for the background index, e.g.
		 * 130 for index 2 and 100 for 0 or the gallery picture (-1). nextInt needs screen width
		 * and height above zero.
		 */
		private void createStars(int bg) {
			stars.removeAllElements();

			for (int i = 0; i < getStarCount(bg); i++) {
				int starType = random.nextInt(4) + 1;
				float starScale = 0.2f + random.nextFloat();
				float starSpeed = 0.001f;
				if (starScale <= 0.4f) {
					starSpeed = 0.001f;
				} else if (starScale > 0.4f && starScale <= 0.6f) {
					starSpeed = 0.0017f;
				} else if (starScale > 0.6f && starScale <= 0.8f) {
					starSpeed = 0.0024f;
				} else {
					starSpeed = 0.003f;
				}

				stars.add(new StickerData(random
						.nextInt(screenWidth),
						random.nextInt(screenHeight),
						starType, starScale, starSpeed, loadStarBitmap(
								bg, starType), random.nextBoolean()));
			}

		}

		/**
		 * Tries up to 100 random positions for the chosen bitmap, x from 0 to |screenWidth -
		 * bitmap width| and y in the top 30% of the screen, and keeps the first one that clears
		 * every sprite already in nameSprites. If all tries collide, the last position is used
		 * anyway. The sixth argument lies in [0.15, 1.65) and the seventh in 0–359.
		 */
		private AnimatedSticker createNameSprite(String firstName) {
			Bitmap bitmap = pickNameBitmap();
			int x = 0;
			int y = 0;
			for (int attempt = 0; attempt < 100; attempt++) {
				x = random.nextInt(Math.abs(screenWidth - bitmap.getWidth()) + 1);
				y = random.nextInt((int) (screenHeight * 0.3f));
				if (!overlapsAny(x, y, bitmap.getWidth(), bitmap.getHeight(),
						nameSprites)) {
					return new AnimatedSticker(firstName, x, y, animationType,
							animationFlag, 1.5f * (random.nextFloat() + 0.1f),
							random.nextInt(360), (int) fontSize,
                            getApplicationContext(), bitmap);
				}
			}
			return new AnimatedSticker(firstName, x, y, animationType,
                    animationFlag, 1.5f * (random.nextFloat() + 0.1f),
					random.nextInt(360), (int) fontSize, getApplicationContext(),
                    bitmap);
		}

		/**
		 * Chooses one of the four name bitmaps with equal odds; nextInt(4) only yields 0–3, so the
		 * final return is reached only through the switch cases.
		 */
		private Bitmap pickNameBitmap() {
			Random rand = new Random();
			switch (rand.nextInt(4)) {
				case 0:
					return ramImage1;
				case 1:
					return ramImage2;
				case 2:
					return ramImage3;
				case 3:
					return ramImage4;
			}
			return ramImage4;
		}

		/**
		 * The candidate box is stretched to 1.5× the new bitmap's size to the right and down, so
		 * new sprites keep a gap, while existing sprites use their bare bitmap size. For a 200×100
		 * bitmap at (50, 60) the box is (50, 60)–(350, 210). intersect changes candidate only when
		 * it returns true, and the method returns at that point.
		 */
		private boolean overlapsAny(int x, int y, int width, int height,
                                    Vector<AnimatedSticker> sprites) {
			RectF candidate = new RectF(x, y, x + width * 1.5f, y + height
					* 1.5f);
			RectF existing = new RectF();
			for (AnimatedSticker sprite : sprites) {
				existing.set(sprite.x, sprite.y, sprite.x
						+ sprite.getBitmap().getWidth(),
						sprite.y
								+ sprite.getBitmap().getHeight());
				if (candidate.intersect(existing)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Star count for a background index: 1→50, 2→130, 3→35, 4→40, and any other index, 0 and
		 * -1 included, →100.
		 */
		private int getStarCount(int starType) {
			switch (starType) {
				case 1:
					return 50;
				case 2:
					return 130;
				case 3:
					return 35;
				case 4:
					return 40;
			}
			return 100;
		}

		/**
		 * Maps background index n (0–4) to the bg_(n+1) star drawables and any other index to the
		 * star_ set. Index 1 has three drawables, so types 3 and 4 both give star3; for index 0
		 * and the default set a type outside 1–4 gives null.
		 */
		private Bitmap loadStarBitmap(int bg, int starType) {
			if (bg == 0) {
				if (starType == 1) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_1_star1);
				} else if (starType == 2) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_1_star2);
				} else if (starType == 3) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_1_star3);
				} else if (starType == 4) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_1_star4);
				}
			} else if (bg == 1) {
				if (starType == 1) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_2_star1);
				} else if (starType == 2) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_2_star2);
				} else {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_2_star3);
				}
			} else if (bg == 2) {
				if (starType == 1) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_3_star1);
				} else if (starType == 2) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_3_star2);
				} else if (starType == 3) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_3_star3);
				} else {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_3_star4);
				}
			} else if (bg == 3) {
				if (starType == 1) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_4_star1);
				} else if (starType == 2) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_4_star2);
				} else if (starType == 3) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_4_star3);
				} else {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_4_star4);
				}
			} else if (bg == 4) {
				if (starType == 1) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_5_star1);
				} else if (starType == 2) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_5_star2);
				} else if (starType == 3) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_5_star3);
				} else {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.bg_5_star4);
				}
			} else {
				if (starType == 1) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.star_1);
				} else if (starType == 2) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.star_2);
				} else if (starType == 3) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.star_3);
				} else if (starType == 4) {
					return BitmapCache.loadBitmap(getApplicationContext(),
							R.drawable.star_4);
				}
			}
			return null;
		}

		/**
		 * Matches the stored name against the first three entries of the animationList array,
		 * giving types 1, 2 (with animationFlag set) and 3. When none matches, animationType keeps
		 * the 2 that loadPreferences sets just before the call, and animationFlag stays false.
		 */
		private void setAnimation(String actionAnimation) {
			String str[] = getResources().getStringArray(
					R.array.animationList);
			animationFlag = false;
			if (actionAnimation.equals(str[0]))
				animationType = 1;
			else if (actionAnimation.equals(str[1])) {
				animationType = 2;
				animationFlag = true;
			} else if (actionAnimation.equals(str[2]))
				animationType = 3;
		}

		/**
		 * The lists, the Random and flagFrames must exist and the screen size must be known before
		 * loadPreferences, which fills the lists and places sprites and stars on the screen.
		 */
		public LoveNameEngine() {
			super();
			random = new Random();
			handler = new Handler();
			flagFrames = new Bitmap[12];

			nameSprites = new Vector<>();
			stars = new Vector<>();

			WindowManager localWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			localWindowManager.getDefaultDisplay().getMetrics(
					localDisplayMetrics);
			screenHeight = localDisplayMetrics.heightPixels;
			screenWidth = localDisplayMetrics.widthPixels;

			SharedPreferences localSharedPreferences = getSharedPreferences(
                    "love_name_live_wallpaper_settings",
					MODE_PRIVATE);
			localSharedPreferences.registerOnSharedPreferenceChangeListener(this);

			loadPreferences(localSharedPreferences);
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		/**
		 * Unregisters so a destroyed engine no longer reloads on preference changes.
		 */
		public void onDestroy() {
			super.onDestroy();
			getSharedPreferences("love_name_live_wallpaper_settings", MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Draws right away on a home-screen scroll; drawFrame re-posts the tick itself, so the
		 * loop does not double up.
		 */
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			drawFrame();
		}

		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// The tick is taken off the queue while preferences are reloaded and both lists
			// rebuilt, and is put back only while visible.
			handler.removeCallbacks(frameTick);

			synchronized (handler) {
				loadPreferences(sharedPreferences);
			}
			if (visible) {
				handler.postDelayed(frameTick, 10);
			}
		}

		public void onSurfaceChanged(
				SurfaceHolder surfaceHolder, int format, int width,
				int height )
				 {
			// Dropping the matrix makes drawFrame create a new one on the next frame.
			matrix = null;
			super.onSurfaceChanged(surfaceHolder, format, width,
					height);
		}

		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
			super.onSurfaceDestroyed(surfaceHolder);
			visible = false;
			handler.removeCallbacks(frameTick);
		}

		/**
		 * Posting with no delay starts the loop at once; hiding removes the pending tick so no
		 * frames are drawn while hidden.
		 */
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible)
				handler.post(frameTick);
			else
				handler.removeCallbacks(frameTick);
		}

		private void loadPreferences(SharedPreferences sharedPreferences) {
			sharedPrefs = sharedPreferences;
			int bgType = sharedPreferences.getInt("selected_bg", 0);

			if (selectedBg != bgType || background == null || bgType < 0){
				selectedBg = bgType;
				// Decoded only when the selection changes, and on every load for the gallery
				// picture (-1), whose file each pick replaces; the chooser stored it at screen
				// size. The target size of 1.5× the screen leaves room for the cover scaling. Any
				// other stored index must be valid for Backgrounds.drawableIds.
				background = selectedBg < 0 ? BitmapFactory.decodeFile(getFileStreamPath("gallery_bg.jpg").getPath())
						: BitmapUtils.decodeSampledBitmap(getResources(), Backgrounds.drawableIds[selectedBg], (int)(screenWidth*1.5f), (int)(screenHeight*1.5f));
			}

			// The four name bitmaps are decoded once per engine and reused by later loads.
			if (ramImage1 == null) {
				ramImage1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.jai_shree_ram_1);
				ramImage2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.jai_shree_ram_2);
				ramImage3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.jai_shree_ram_3);
				ramImage4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.jai_shree_ram_4);
			}
			// flagFrames is set in the constructor, so the twelve frames are decoded again on
			// every load.
			if (flagFrames != null) {
				flagFrames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth1);
				flagFrames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth2);
				flagFrames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth3);
				flagFrames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth4);
				flagFrames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth5);
				flagFrames[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth6);
				flagFrames[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth7);
				flagFrames[7] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth8);
				flagFrames[8] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth9);
				flagFrames[9] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth10);
				flagFrames[10] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth11);
				flagFrames[11] = BitmapFactory.decodeResource(getResources(),
						R.drawable.flag_cloth12);
			}

			String firstName = sharedPreferences.getString("nameFirst", getResources()
					.getString(R.string.default_name));

			// Stored as strings; a value that is not an integer makes parseInt throw.
			nameCount = Integer.parseInt(sharedPreferences.getString(
					"nameCount", "15"));

			fontSize = Integer.parseInt(sharedPreferences.getString("fontSize",
					"34"));
			// Converted to pixels by the scaled density: 34 at a density of 3 gives 102.
			fontSize = fontSize
                    * getApplicationContext().getResources().getDisplayMetrics().scaledDensity;

			String actionAnimation = sharedPreferences.getString("animationSelected",
					getResources().getString(R.string.zoominout));
			animationType = 2;
			setAnimation(actionAnimation);

			// Since the list is cleared first, each new sprite is placed to avoid only the ones
			// made before it in this loop.
			nameSprites.clear();
			for (int i = 0; i < nameCount; i++) {
				nameSprites.add(createNameSprite(firstName));

			}

			// Stars follow selectedBg, so they change along with the background.
			createStars(selectedBg);
		}
	}
}
