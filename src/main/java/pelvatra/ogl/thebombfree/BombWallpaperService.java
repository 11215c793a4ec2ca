/*
 * Connects the wallpaper system to SceneRenderer. Each engine owns one renderer and hands it to
 * the GL thread started by GLEngine.setRenderer. It passes touch presses and releases to the
 * renderer, and pushes the stored settings into it at creation and after every later change.
 * onDestroy stops the GL thread first, then unregisters the listener and releases the renderer.
 */
package pelvatra.ogl.thebombfree;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: a GL engine drawing SceneRenderer, which gets the touches and the
 * settings of SettingsActivity.
 */
public class BombWallpaperService extends GLWallpaperService {

   @Override
   public Engine onCreateEngine()
   {
	   return new BombEngine();
   }

   class BombEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

	   /**
	    * Built with the service's resources when the engine object is constructed, before
	    * onCreate. The GL thread and this engine's callbacks share this one instance.
	    */
	   SceneRenderer renderer = new SceneRenderer(getResources());
	   private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BombWallpaperService.this);

	   @Override
	   public void onCreate(SurfaceHolder holder)
	   {
		   super.onCreate(holder);
		   setRenderer(renderer);
		   setTouchEventsEnabled(true);
		   prefs.registerOnSharedPreferenceChangeListener(this);
		   // A listener hears only later changes, so calling it once with a null key applies every
		   // stored setting now. The defaults below cover settings never saved.
		   onSharedPreferenceChanged(prefs, null);
	   }

	   // every setting is applied again on any change
	   public void onSharedPreferenceChanged(SharedPreferences p, String key)
	   {
		   // List preferences store their values as strings, so each is parsed here. A stored
		   // value that is not an integer throws NumberFormatException.
		   renderer.setBombTrigger(Integer.parseInt(p.getString("bombTrigger", "1")));
		   renderer.setBombArmed(p.getBoolean("bombArmed", true));
		   renderer.setWindSpeed(Integer.parseInt(p.getString("windSpeed", "1")));
		   renderer.setCloudSpeed(Integer.parseInt(p.getString("cloudSpeed", "1")));
		   renderer.setBombOptions(Integer.parseInt(p.getString("bombOptions", "2")));
		   renderer.setCurrentTheme(Integer.parseInt(p.getString("currentTheme", "3")));
	   }

	   @Override
	   public void onTouchEvent(MotionEvent event)
	   {
		   // Only presses and releases are passed on, with a flag telling them apart; moves and
		   // other actions do not reach the renderer.
		   if (event.getAction() == MotionEvent.ACTION_DOWN) renderer.setTouchCoords(event.getX(), event.getY(), true);
		   if (event.getAction() == MotionEvent.ACTION_UP) renderer.setTouchCoords(event.getX(), event.getY(), false);
		   super.onTouchEvent(event);
	   }

	   @Override
	   public void onDestroy()
	   {
		   super.onDestroy();
		   // super.onDestroy has already joined the GL thread, so release() runs with nothing
		   // drawing and no setting change arriving afterwards.
		   prefs.unregisterOnSharedPreferenceChangeListener(this);
		   renderer.release();
	   }
   }
}
