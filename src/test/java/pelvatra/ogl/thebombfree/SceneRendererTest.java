/*
 * Tests SceneRenderer directly against a RecordingGL, with no GL thread. The checks cover texture
 * loading, drawing, cloud wrap, touch triggers and refusals, the bomb sequence and fade, landscape
 * framing, and reloading after release. A helper builds a renderer with its textures loaded for a
 * given surface size. Touches are replayed as x, y, down triples, and the private touchoccured
 * flag, read by reflection, shows whether the bomb fired.
 */
package pelvatra.ogl.thebombfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneRendererTest {

	// texture names in the order onSurfaceCreated loads them
	static final int CLOUDS = 2, BANNER = 6, BOMBA_0 = 7, SIDE_FRAME_0 = 88;

	static boolean fired(SceneRenderer renderer) throws Exception {
		// The field is private, so it is opened through reflection.
		Field field = SceneRenderer.class.getDeclaredField("touchoccured");
		field.setAccessible(true);
		return (Boolean) field.get(renderer);
	}

	// Robolectric's clock starts near 0: a first down would count as quick after the unset one
	@Before
	public void clockPastStart() {
		SystemClock.sleep(1000);
	}

	private SceneRenderer loaded(RecordingGL rec, int width, int height) {
		// The resources come from Robolectric's application, so the real raw JPEGs are decoded and
		// merged.
		SceneRenderer renderer = new SceneRenderer(RuntimeEnvironment.getApplication().getResources());
		renderer.onSurfaceCreated(rec.gl, null);
		renderer.onSurfaceChanged(rec.gl, width, height);
		return renderer;
	}

	@Test
	public void showsTheScene() {
		RecordingGL rec = new RecordingGL();
		SceneRenderer renderer = loaded(rec, 480, 800);

		// colour and mask merged: lighthouse first, 1024x512, opaque in the middle, clear in the corner
		assertEquals(6 + 81 + 6, rec.uploads.size());
		int[] lighthouse = rec.uploads.get(0);
		// Each upload record holds width, height, the centre texel's red, green, blue and alpha,
		// then the first texel's alpha. Indices 5 and 6 are therefore the centre and corner alpha.
		assertArrayEquals(new int[] {1024, 512, 255, 0}, new int[] {lighthouse[0], lighthouse[1], lighthouse[5], lighthouse[6]});
		assertEquals(190, lighthouse[2], 8);
		assertEquals(50, lighthouse[3], 8);
		assertEquals(40, lighthouse[4], 8);
		// the side frames are loaded with alpha at least 255: their corners are opaque too
		assertEquals(255, rec.uploads.get(92)[6]);
		assertTrue(rec.calls.contains("glViewport[0, 0, 480, 800]"));

		long start = System.nanoTime();
		List<String> rotations = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			rec.calls.clear();
			renderer.onDrawFrame(rec.gl);
			assertTrue(rec.bound().contains(CLOUDS));
			for (String call : rec.calls) if (call.startsWith("glRotatef")) rotations.add(call);
		}
		// Four frames at no more than 30 a second leave at least three gaps of about 33 ms, so at
		// least 99 ms.
		assertTrue("at most 30 frames a second", System.nanoTime() - start >= 3 * 33_000_000L);
		// Each frame moves the first cloud layer by 0.002, so four frames give 0.008.
		assertEquals(4 * 0.002f, renderer.xTrans1, 1e-6f);
		// Two rotations are recorded per frame. Index 0 and index 2 are the first rotation of
		// frames one and two, and their angles must differ.
		assertEquals(8, rotations.size());
		assertNotEquals(rotations.get(0), rotations.get(2));
	}

	@Test
	public void cloudLayersWrapBehindEachOther() {
		// Without resources or onSurfaceCreated, the renderer still draws and takes touches; the
		// other tests built this way rely on that.
		SceneRenderer renderer = new SceneRenderer(null);
		renderer.xTrans1 = 2.749f;
		renderer.xTrans2 = -1.25f;
		renderer.onDrawFrame(new RecordingGL().gl);
		// One step from 2.749 moves layer 1 back to 2.75 behind layer 2 at -1.25, giving -4.0.
		assertEquals(-1.25f - 2.75f, renderer.xTrans1, 1e-4f);
	}

	private boolean touches(int trigger, float... downUp) throws Exception {
		SceneRenderer renderer = new SceneRenderer(null);
		renderer.setBombTrigger(trigger);
		// The third value of each triple above 0 means a down; anything else means an up.
		for (int i = 0; i < downUp.length; i += 3) {
			renderer.setTouchCoords(downUp[i], downUp[i + 1], downUp[i + 2] > 0);
		}
		return fired(renderer);
	}

	@Test
	public void touchTriggers() throws Exception {
		// 1: two downs within (480+800)/10 = 128 px of each other and 500 ms
		assertTrue(touches(1, 100, 100, 1, 227, 227, 1));
		// 127 px on both axes fires but 128 on one axis does not, so the 128 bound is strict and
		// checked per axis.
		assertFalse(touches(1, 100, 100, 1, 100, 228, 1));
		assertFalse(touches(1, 100, 100, 1));
		// 2: any down, not an up
		assertTrue(touches(2, 10, 10, 1));
		assertFalse(touches(2, 10, 10, 0));
		// 3: an up mostly vertical, more than 128 px from the down
		assertTrue(touches(3, 100, 100, 1, 150, 300, 0));
		assertFalse(touches(3, 100, 100, 1, 300, 300, 0));
		assertFalse(touches(3, 100, 100, 1, 100, 200, 0));
		// any other value never fires
		assertFalse(touches(4, 10, 10, 1, 10, 10, 1));
	}

	@Test
	public void touchesRefused() throws Exception {
		SceneRenderer renderer = new SceneRenderer(null);
		renderer.setTouchCoords(100, 100, true);
		// The second down comes 500 ms after the first and counts as too late.
		SystemClock.sleep(500);
		renderer.setTouchCoords(100, 100, true);
		assertFalse("too late", fired(renderer));

		renderer.setBombArmed(false);
		renderer.setBombTrigger(2);
		renderer.setTouchCoords(100, 100, true);
		assertFalse("disarmed", fired(renderer));

		renderer.setBombArmed(true);
		// A fade in progress blocks firing, even when armed with trigger 2.
		renderer.fadeOut = 1;
		renderer.setTouchCoords(100, 100, true);
		assertFalse("fading", fired(renderer));
	}

	@Test
	public void bombSequence() throws Exception {
		RecordingGL rec = new RecordingGL();
		SceneRenderer renderer = loaded(rec, 480, 800);
		renderer.setBombTrigger(2);
		// Under trigger 2 this single down fires, and the loop below draws until the flag clears.
		renderer.setTouchCoords(10, 10, true);
		List<Integer> frames = new ArrayList<>();
		int firstBanner = -1;
		while (fired(renderer)) {
			rec.calls.clear();
			renderer.onDrawFrame(rec.gl);
			List<Integer> bound = rec.bound();
			// The first texture bound in each frame is the bomb frame; subtracting BOMBA_0 gives
			// its index from 0 to 80.
			frames.add(bound.get(0) - BOMBA_0);
			if ((firstBanner < 0) && bound.contains(BANNER)) firstBanner = frames.size() - 1;
			assertFalse(bound.contains(CLOUDS));
			// The first frame of the sequence sets colour 0.1, darkening what follows.
			if (frames.size() == 1) assertTrue("darkened", rec.calls.contains("glColor4f[0.1, 0.1, 0.1, 1.0]"));
		}
		// frames 0 to 80 in order, two drawn frames each, frame 2 held for ten more steps
		for (int i = 1; i < frames.size(); i++) assertTrue(frames.get(i) >= frames.get(i - 1));
		assertEquals(0, (int) frames.get(0));
		assertEquals(80, (int) frames.get(frames.size() - 1));
		// Frame 2 appears in 22 draws: its own two plus ten held steps of two each. That gives
		// 2*81+20 = 182 draws in all.
		assertEquals(22, java.util.Collections.frequency(frames, 2));
		assertEquals(2 * 81 + 20, frames.size());
		// banner and fade start as frame 76 comes up
		assertEquals(75, (int) frames.get(firstBanner));

		// then the scene again, fading through black
		boolean black = false;
		while (renderer.fadeOut > 0) {
			rec.calls.clear();
			renderer.onDrawFrame(rec.gl);
			assertTrue(rec.bound().contains(CLOUDS));
			// Black must appear as the third recorded call in at least one frame of the fade.
			black |= rec.calls.get(2).equals("glColor4f[0.0, 0.0, 0.0, 1.0]");
		}
		assertTrue(black);
		assertTrue(rec.calls.contains("glColor4f[1.0, 1.0, 1.0, 1.0]"));
		// After the fade the banner is still drawn, with its counter past 100.
		assertTrue("banner still up", (renderer.displaybanner > 100) && rec.bound().contains(BANNER));
	}

	@Test
	public void landscapeDrawsSideFrames() throws Exception {
		RecordingGL rec = new RecordingGL();
		SceneRenderer renderer = loaded(rec, 800, 480);
		// At 800x480 the test expects a matrix containing -8.25 to be passed to glMultMatrixf.
		assertTrue(rec.calls.stream().anyMatch(call -> call.startsWith("glMultMatrixf") && call.contains("-8.25")));
		renderer.setBombTrigger(2);
		renderer.setTouchCoords(10, 10, true);
		rec.calls.clear();
		renderer.onDrawFrame(rec.gl);
		// In landscape, side frame 93 is bound twice before the first bomb frame.
		assertEquals(List.of(SIDE_FRAME_0 + 5, SIDE_FRAME_0 + 5, BOMBA_0), rec.bound().subList(0, 3));
	}

	@Test
	public void newContextAfterReleaseReloadsTextures() {
		RecordingGL rec = new RecordingGL();
		SceneRenderer renderer = loaded(rec, 480, 800);
		// A second onSurfaceCreated on the same gl adds no uploads, so the count stays 93.
		renderer.onSurfaceCreated(rec.gl, null);
		assertEquals(93, rec.uploads.size());
		renderer.release();
		RecordingGL next = new RecordingGL();
		// After release, a new gl gets all 93 textures uploaded again.
		renderer.onSurfaceCreated(next.gl, null);
		assertEquals(93, next.uploads.size());
	}
}
