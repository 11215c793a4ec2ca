/*
 * Host stand-in: does the system's part for the wallpaper under Robolectric and prints its log.
 * It binds BombWallpaperService, creates its engine, gives it a 480x800 surface, makes it visible,
 * taps twice at one point, lets the bomb sequence, the fade and the banner play, turns the surface
 * to 800x480, then destroys the engine. Run it with: mvn test -Dtest=WallpaperHost
 */
package pelvatra.ogl.thebombfree;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		BombWallpaperService.BombEngine engine = (BombWallpaperService.BombEngine) Robolectric.setupService(BombWallpaperService.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		while (engine.renderer.xTrans1 == 0) Thread.sleep(100);
		Thread.sleep(1000);
		System.out.println("host: scene drawn, clouds drifted to x=" + engine.renderer.xTrans1);
		System.out.println("host: double tap at 240,400");
		for (int i = 0; i < 2; i++) {
			engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 240, 400, 0));
			engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 240, 400, 0));
		}
		Thread.sleep(3000);
		System.out.println("host: clouds held at x=" + engine.renderer.xTrans1 + " while the bomb plays");
		Thread.sleep(12000);
		System.out.println("host: surface turned to 800x480");
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 800, 480);
		Thread.sleep(1000);
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
