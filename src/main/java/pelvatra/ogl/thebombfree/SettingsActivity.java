package pelvatra.ogl.thebombfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings, stored in the default shared preferences that BombWallpaperService
 * reads.
 */
public class SettingsActivity extends PreferenceActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
	   super.onCreate(savedInstanceState);
	   addPreferencesFromResource(R.xml.settings);
   }
}
