package pelvatra.ogl.thebombfree;

/**
 * Sway angles of the straws, in degrees. Each straw swings on its own phase, a step further at
 * every update(); a higher wind speed (1 to 3) makes the steps longer.
 */
public class StrawController {

   private static final float MAX_ANGLE = 6f;

   public float[] rotZ;
   private float[] phase;
   private int windSpeed = 1;

   public StrawController(int nrStraws)
   {
	   rotZ = new float[nrStraws];
	   phase = new float[nrStraws];
	   for (int i = 0; i < nrStraws; i++) phase[i] = i * 0.7f;
   }

   public void setWindSpeed(int val)
   {
	   windSpeed = val;
   }

   public void update()
   {
	   for (int i = 0; i < rotZ.length; i++) {
		   phase[i] += 0.05f * windSpeed;
		   rotZ[i] = MAX_ANGLE * (float) Math.sin(phase[i]);
	   }
   }
}
