/*
 * Drives a BombEngine under Robolectric the way the wallpaper system would, with the real GL
 * thread running. Two tests first wait for the cloud position xTrans1 to grow, as proof that
 * frames are being drawn. The tests then check a double tap, surface loss and re-creation, and
 * settings changed through SettingsActivity. Each test ends by destroying the engine.
 */
package pelvatra.ogl.thebombfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BombWallpaperServiceTest {

	private BombWallpaperService.BombEngine engine;
	private SurfaceHolder holder;

	// as the system does: bind, create the engine, give it a 480x800 surface, make it visible
	@Before
	public void start() {
		// Moves Robolectric's clock past its start near 0, so a first touch is not counted as
		// quick after an unset earlier one.
		SystemClock.sleep(1000);
		engine = (BombWallpaperService.BombEngine) Robolectric.setupService(BombWallpaperService.class).onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails once 30 seconds pass without the condition holding.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private void touch(int action) {
		// Every event is at 240,400, the middle of the 480x800 surface, with down time and event
		// time 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, 240, 400, 0));
	}

	@Test
	public void drawsAndFiresOnDoubleTap() throws Exception {
		waitFor(() -> engine.renderer.xTrans1 > 0);
		// Trigger 1, applied from the default at onCreate, fires on two downs close in place and
		// time.
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
		}
		// A banner counter above 0 shows the sequence has run far enough to put up the banner.
		waitFor(() -> engine.renderer.displaybanner > 0);
		engine.onDestroy();
	}

	@Test
	public void surfaceAndContextLife() throws Exception {
		waitFor(() -> engine.renderer.xTrans1 > 0);
		// Returns only after the GL thread has destroyed its window surface. The context survives,
		// so drawing must resume without a new texture load.
		engine.onSurfaceDestroyed(holder);
		float x = engine.renderer.xTrans1;
		engine.onSurfaceCreated(holder);
		waitFor(() -> engine.renderer.xTrans1 > x);
		engine.onDestroy();
		assertFalse(engine.thread.isAlive());

		List<String> log = ShadowLog.getLogsForTag("MD").stream().map(item -> item.msg).collect(Collectors.toList());
		// The test expects one texture reconstruction across both surface creations, a log line
		// saying the same context was used, and one from release.
		assertEquals(1, Collections.frequency(log, "onSurfaceCreated() reconstructing textures"));
		assertTrue(log.contains("Using same gl context."));
		assertTrue(log.contains(" ==============release called============="));
	}

	@Test
	public void settingsReachTheRunningWallpaper() throws Exception {
		// Cloud speed 1 gives an increment of 0.001 and speed 2 gives 0.004, applied through the
		// preference listener while the engine runs.
		assertEquals("cloud speed 1 applied at start", 0.001f, engine.renderer.cloudSpeedInc, 0f);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Six preferences, matching the six keys read in onSharedPreferenceChanged.
		assertEquals(6, settings.getPreferenceScreen().getPreferenceCount());
		((ListPreference) settings.findPreference("cloudSpeed")).setValue("2");
		assertEquals(0.004f, engine.renderer.cloudSpeedInc, 0f);

		((ListPreference) settings.findPreference("bombTrigger")).setValue("2");
		((CheckBoxPreference) settings.findPreference("bombArmed")).setChecked(false);
		// Trigger 2 fires on any down, so only the disarmed setting keeps this down from firing.
		touch(MotionEvent.ACTION_DOWN);
		assertFalse(SceneRendererTest.fired(engine.renderer));
		((CheckBoxPreference) settings.findPreference("bombArmed")).setChecked(true);
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(SceneRendererTest.fired(engine.renderer));
		engine.onDestroy();
	}
}
