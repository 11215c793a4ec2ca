package pelvatra.ogl.thebombfree;

import android.os.SystemClock;

/**
 * Keeps a loop at or below maxFPS: Throttle() sleeps until a frame's time has passed since the
 * previous call, and at least minSleepMs.
 */
public class FPSThrottle {

   private long frameMs;
   private long minSleepMs;
   private long lastTime = 0;

   public FPSThrottle(int maxFPS, int minSleepMs)
   {
	   this.frameMs = 1000 / maxFPS;
	   this.minSleepMs = minSleepMs;
   }

   public void Throttle() throws InterruptedException
   {
	   long wait = Math.max(frameMs - (SystemClock.elapsedRealtime() - lastTime), minSleepMs);
	   if (wait > 0) Thread.sleep(wait);
	   lastTime = SystemClock.elapsedRealtime();
   }
}
