/*
 * Runs a GLSurfaceView-style renderer for a wallpaper engine on a dedicated thread driven by
 * EGL10. The engine callbacks only set flags and sizes on the GLThread under its monitor and wake
 * it. The thread's loop reads them under the same lock, creates or destroys the window surface,
 * then calls the renderer outside the lock. setRenderer must run before any other callback,
 * because each callback synchronizes on thread.
 */
package pelvatra.ogl.thebombfree;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper whose engine runs a Renderer on a GL thread of its own through EGL10. The thread's
 * EGL context lives as long as the engine, so a re-created surface keeps the renderer's textures.
 */
public abstract class GLWallpaperService extends WallpaperService {

   public interface Renderer extends GLSurfaceView.Renderer {
   }

   public class GLEngine extends Engine {

	   GLThread thread;

	   public void setRenderer(Renderer renderer)
	   {
		   // The thread starts at once but sleeps until it has a surface, visibility and a
		   // non-zero width.
		   thread = new GLThread(renderer, getSurfaceHolder());
		   thread.start();
	   }

	   @Override
	   public void onVisibilityChanged(boolean visible)
	   {
		   synchronized (thread) {
			   thread.visible = visible;
			   thread.notifyAll();
		   }
	   }

	   @Override
	   public void onSurfaceCreated(SurfaceHolder holder)
	   {
		   synchronized (thread) {
			   thread.hasSurface = true;
			   thread.notifyAll();
		   }
	   }

	   @Override
	   public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	   {
		   synchronized (thread) {
			   thread.width = width;
			   thread.height = height;
			   thread.sizeChanged = true;
			   thread.notifyAll();
		   }
	   }

	   // returns once the GL thread has let go of the surface
	   @Override
	   public void onSurfaceDestroyed(SurfaceHolder holder)
	   {
		   synchronized (thread) {
			   thread.hasSurface = false;
			   thread.notifyAll();
			   // wait() releases the monitor so the GL thread can destroy its surface and notify.
			   // The isAlive check stops an endless wait if the thread has already ended.
			   while ((thread.eglSurface != null) && thread.isAlive()) {
				   try {
					   thread.wait();
				   } catch (InterruptedException e) {
					   // Restores the interrupt flag and returns without waiting for the surface
					   // to go.
					   Thread.currentThread().interrupt();
					   return;
				   }
			   }
		   }
	   }

	   @Override
	   public void onDestroy()
	   {
		   synchronized (thread) {
			   thread.exit = true;
			   thread.notifyAll();
		   }
		   try {
			   // Waits until the loop has left and destroyed the context, so nothing is drawing
			   // once this returns.
			   thread.join();
		   } catch (InterruptedException e) {
			   Thread.currentThread().interrupt();
		   }
	   }
   }

   static class GLThread extends Thread {

	   private Renderer renderer;
	   private SurfaceHolder holder;

	   // guarded by this
	   boolean visible, hasSurface, sizeChanged, exit;
	   int width, height;
	   EGLSurface eglSurface;

	   GLThread(Renderer renderer, SurfaceHolder holder)
	   {
		   super("GLThread");
		   this.renderer = renderer;
		   this.holder = holder;
	   }

	   @Override
	   public void run()
	   {
		   EGL10 egl = (EGL10) EGLContext.getEGL();
		   EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		   egl.eglInitialize(display, new int[2]);
		   EGLConfig[] configs = new EGLConfig[1];
		   // Asks for a config with at least a 16-bit depth buffer and keeps only the first match.
		   egl.eglChooseConfig(display, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE }, configs, 1, new int[1]);
		   EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
		   GL10 gl = (GL10) context.getGL();

		   try {
			   while (true) {
				   boolean created = false;
				   boolean changed;
				   int w, h;
				   synchronized (this) {
					   // Teardown comes before the exit check and any wait, so a lost surface is
					   // always released. notifyAll wakes onSurfaceDestroyed, which waits for
					   // eglSurface to become null.
					   if ((eglSurface != null) && (!hasSurface || exit)) {
						   egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
						   egl.eglDestroySurface(display, eglSurface);
						   eglSurface = null;
						   notifyAll();
					   }
					   if (exit) break;
					   // A width of 0 means onSurfaceChanged has not given a size yet. While
					   // invisible, the surface is kept but nothing is drawn.
					   if (!hasSurface || !visible || (width == 0)) {
						   wait();
						   continue;
					   }
					   if (eglSurface == null) {
						   eglSurface = egl.eglCreateWindowSurface(display, configs[0], holder, null);
						   egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
						   created = true;
					   }
					   // A new surface always gets a size call too, so the renderer learns the
					   // size after each re-creation even if it is unchanged.
					   changed = sizeChanged || created;
					   sizeChanged = false;
					   // Copied under the lock so the renderer calls below see one consistent size
					   // while callbacks may change the fields.
					   w = width;
					   h = height;
				   }
				   // The renderer runs outside the lock, so engine callbacks are not held up by
				   // drawing.
				   if (created) renderer.onSurfaceCreated(gl, configs[0]);
				   if (changed) renderer.onSurfaceChanged(gl, w, h);
				   renderer.onDrawFrame(gl);
				   egl.eglSwapBuffers(display, eglSurface);
			   }
		   } catch (InterruptedException e) {
			   // the engine is gone
		   } finally {
			   // Runs both when the loop breaks on exit and when wait() is interrupted.
			   egl.eglDestroyContext(display, context);
			   egl.eglTerminate(display);
		   }
	   }
   }
}
