/*
 * Draws an OpenGL ES 1.x scene through the GLWallpaperService renderer interface: a lighthouse
 * with two drifting cloud layers, a sun and two swaying straw layers, replaced on a touch trigger
 * by an 81-frame bomba animation followed by a fade to black, a fade back in and a banner.
 * onSurfaceCreated loads every texture once per new GL context, onSurfaceChanged sets the
 * projection and camera, and onDrawFrame draws one frame and advances all animation state. The
 * setters and setTouchCoords are called from outside between frames and share the fields
 * touchoccured, fadeOut, bombaindex and displaybanner with onDrawFrame. setTouchCoords arms a run
 * by setting touchoccured, and onDrawFrame clears it when the last bomba frame has been passed.
 */
package pelvatra.ogl.thebombfree;

import android.content.res.Resources;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLWallpaperService.Renderer {
	
   /**
    * Last GL context handed to setGL; comparing against it is how a repeated onSurfaceCreated on
    * the same context skips reloading textures.
    */
   GL10  _gl;
     
   /**
    * Scratch buffers of 2048*1024 bytes each, allocated in onSurfaceCreated, shared by every
    * loadGLTexture call and set to null once loading ends.
    */
   byte  [] jpgArray8888;   //used for texture creation
   ByteBuffer jpgBuffer8888;
  
   byte  [] jpgAlphaArray8;  //used for texture creation
   ByteBuffer jpgAlphaBuffer8;
   
   private Boolean loggingEnabled = true;
   
   private FPSThrottle Throttle = new FPSThrottle(30,0);
   
   Square lighthouse1 = new Square(1024,512);
   Square lighthouse1_clouds = new Square(1024,512);

   
   Square straws_right_all = new Square(512,512);
   Square straws_left_all = new Square(512,512);

   Square lighthouse1_bg_sun = new Square(256,256);  //sun textures 
   Square banner = new Square(512,512);    
   
   /**
    * Frame count of the bomba sequence; valid indices are 0..80, and the fade and banner start
    * when the index reaches 76.
    */
   private int MAX_BOMBA_SEQ=81;
   Square[] bomba = new Square[MAX_BOMBA_SEQ];
   /**
    * Six frames drawn to the left and right of the bomba in landscape; onDrawFrame maps bomba
    * indices 2..7 to entries 0..4 and every other index to entry 5.
    */
   Square[] bombaSideFrame = new Square[6];
   
   /**
    * Counts calls to onDrawFrame; its value modulo divBombaFrame decides on which frames
    * bombaindex moves on.
    */
   private long framecount=0;
   private int bombaindex=0;
   /**
    * Number of extra holds on bomba frame 2: each time the index reaches 3 while this is positive,
    * it is put back to 2 and this drops by one. The first run starts at 10, so frame 2 lasts 11
    * advances, about 22 drawn frames at divBombaFrame 2; later runs start at 5.
    */
   private int waitskyflash = 10;

   /**
    * True while a bomba sequence plays; set by setTouchCoords and cleared by onDrawFrame after
    * frame 80.
    */
   private Boolean touchoccured=false; 
   
   private int MAX_NR_STRAWS = 15;
   private StrawController strawController = new StrawController(MAX_NR_STRAWS);
   
   /**
    * Only ever 3, since setCurrentTheme ignores its argument.
    */
   private int currentTheme = 3;
   
   
   private Random myrand = new Random();
   
   /**
    * Frames left to draw the banner; 210 is about 7 seconds at 30 frames per second.
    */
   int displaybanner = 0;
   
   //fade in/out of the scene
   float fadeVal=1f;
   /**
    * Countdown from 60 to 0 that drives fadeVal; while above 0, setTouchCoords ignores all
    * touches.
    */
   int fadeOut = 0;
   
   //for trailing clouds
   float xTrans1 = 0f;
   /**
    * Wrap point for the cloud offsets: a layer that reaches 2.75 is moved to 2.75 behind the other
    * layer, so the two copies follow each other across the screen.
    */
   float lightHouseCloudTrail = 2.75f; //when the trailing clouds should appear
   float xTrans2 = xTrans1-4.0f;
   float cloudSpeedInc = 0.002f; //clouds speed
   
   /**
    * Defaults until onSurfaceChanged runs; the touch tolerance (screenWidth+screenHeight)/10 is
    * integer division, 128 pixels for 480x800.
    */
   private int screenWidth=480;
   private int screenHeight=800;
   
   //
   //bomba cycle 
   //------------
   //the bomba frame advances every divBombaFrame drawn frames
   int  divBombaFrame = 2; 
   
   //
   
   private int bombCycleOption= 2;
   private int windSpeed=1;
   private int cloudSpeed=1;
   /**
    * Touches are acted on only while this is true.
    */
   private Boolean bombArmed=true;
   /**
    * 1 needs two nearby taps within 500 ms, 2 fires on any touch down, 3 needs a mostly vertical
    * swipe; any other value never starts the sequence.
    */
   private int bombTrigger=1;
   
   //
   //touch records
   //--------------
   private Boolean landscapeMode = false;
   /**
    * Position and time of the last recorded touch down; the -1 and 0 starting values keep the
    * first double-tap attempt from matching.
    */
   private float prevTouchX=-1;
   private float prevTouchY=-1;
   private long prevTouchTime=0;
	
   //set once release() has been called
   
   private Boolean reloadTextures = false;
   /**
    * Resources read by every loadGLTexture call in onSurfaceCreated.
    */
   private Resources appRes;
   
   /**====================================================================
    * 
    * Constructor
    * 
    * @param res application resources used to load textures
    */
   public SceneRenderer(Resources res) 
   {
	   appRes = res;
   }
   
  
  /**===============================================================
  * Currently does nothing.
  *   
  * @param reloadTextures
  */
   private void Destructor(Boolean reloadTextures) 
   {
	   
   }
   
   
   /**================================================================
    * 
    * Called to draw the current frame.
    * 
    */
   public void onDrawFrame(GL10 gl) {
      
   		framecount += 1;
   	      
	      //limit to 30 fps
        try {
			Throttle.Throttle();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
	      //Primary clear before other objects
          gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
          // Only the modelview matrix is reset here; the camera set by gluLookAt sits in the
          // projection matrix, so it survives this reset.
          gl.glLoadIdentity();								// Reset The Current Modelview Matrix
          
          
        
          // Traced from 60 down: 60..55 dims from 1 to 0 over six frames, 54..40 stays black,
          // 39..2 brightens from 0.025 to 0.95, and 1 forces full brightness. The colour
          // multiplies textures because the texture environment is GL_MODULATE.
          if ((fadeOut>0)) {
        	  
        	  if (fadeOut >= 55) {
        		  fadeVal = (fadeOut-55f )/5f;
        	  }
        	  else if (fadeOut>=40) {
        		  fadeVal = 0f;
        	  }
        	  else {
        		  fadeVal = 1f-fadeOut/40f;
        	  }
        	  // Without this, the last fading frame would end at 1-1/40 = 0.975 and not at full
        	  // brightness.
        	  if (fadeOut==1) {
        		  fadeVal = 1f;
        	  }

        	  Log.d("MD", "fadeOut:"+fadeOut+" fadeVal:"+fadeVal);
        	  gl.glColor4f(fadeVal,fadeVal,fadeVal,1f);
        	  
        	  // Counting down here, after the colour is set, makes the final frame use fadeOut 1;
        	  // at 0 the block stops running.
        	  fadeOut--;

          }
          
      
        
        // Always true, since currentTheme is only ever 3.
        if (currentTheme == 3) {
        	
        	
        	
        	if (touchoccured) {

        		// Entry 5 is the resting side frame; only bomba indices 2 to 7 get their own side
        		// frames.
        		int whichSideFrame = 5;

        		if ((bombaindex == 2) || (bombaindex == 3)) whichSideFrame=0;
        		if (bombaindex == 4) whichSideFrame=1;
        		if (bombaindex == 5) whichSideFrame=2;
        		if (bombaindex == 6) whichSideFrame=3;
        		if (bombaindex == 7) whichSideFrame=4;

        		// In landscape the camera is farther back, so copies of the side frame at x -1.6
        		// and +1.6 fill the wider view around the central bomba.
        		if (landscapeMode) {
        			gl.glPushMatrix();
        			gl.glTranslatef(-1.6f,0,0);
        			gl.glScalef(1f,1.2f,1f);
        			bombaSideFrame[whichSideFrame].draw(gl);	
        			gl.glPopMatrix();

        			gl.glPushMatrix();
        			gl.glTranslatef(1.6f,0,0);
        			gl.glScalef(1f,1.2f,1f);
        			bombaSideFrame[whichSideFrame].draw(gl);	
        			gl.glPopMatrix();
        		}

        		gl.glPushMatrix();
        		gl.glTranslatef(0,0,0);  
        		gl.glScalef(1f,1.2f,1f);  //extend bomba vertically a bit
        		// Drawn with the current colour, which is fadeVal grey during a fade and white
        		// otherwise.
        		bomba[bombaindex].draw(gl);	
        					
               
                // The frame is drawn before this increment and the reset below wraps at
                // MAX_BOMBA_SEQ, so bombaindex stays within 0..80.
                if (framecount % divBombaFrame == 0) bombaindex++;
      		  	// The hold check runs after the increment, so index 3 is never drawn while holds
      		  	// remain.
      		  	if ((bombaindex==3) && (waitskyflash>0)) {
               	 	waitskyflash-=1;
               	bombaindex=2;
                }
                
        		
                //start background fade in/out once bomba image gets big enough
                if (bombaindex==MAX_BOMBA_SEQ-5) {
                	fadeOut=60;
                	
                	displaybanner=210;
                }
                
                
                // Ends the run after frame 80 has been drawn; the shorter hold of 5 applies to
                // every later run.
                if (bombaindex>=MAX_BOMBA_SEQ) {
                	touchoccured = false;
                	bombaindex=0;
                	waitskyflash = 5;
                }
        		gl.glPopMatrix();	
        		
        	}
        	else {
        		
	    		  //draw LIGHHOUSE clouds
	    		  //---------------------
	    		  gl.glPushMatrix();
	    		  
	    		  // The offset is applied before the increment, so this frame draws the previous
	    		  // position.
	    		  gl.glTranslatef(xTrans1, 0, 0);
	    		  xTrans1 += cloudSpeedInc;
	    		  if (xTrans1 >= lightHouseCloudTrail) {
	    				// Example: at speed 0.002 xTrans1 reaches 2.75 after 1375 frames, when
	    				// xTrans2 is about -1.25, so xTrans1 restarts near -4.0, the original
	    				// 4-unit spacing.
	    				xTrans1 = (xTrans2-lightHouseCloudTrail);
	    		  }
	              gl.glScalef(3,1.5f,1);
	              lighthouse1_clouds.draw(gl);
	    	      gl.glPopMatrix(); 
	    	      


	    		  
	    		  gl.glPushMatrix();
	    		  
	              // The second layer follows the same rule against the first, so each layer
	              // restarts behind the other.
	              gl.glTranslatef(xTrans2, 0, 0);
	              xTrans2 += cloudSpeedInc;
	              if (xTrans2 >= lightHouseCloudTrail) {
	            	  xTrans2=(xTrans1-lightHouseCloudTrail);
	  			}
	              
	              gl.glScalef(3,1.5f,1);
	              lighthouse1_clouds.draw(gl);
	    	      gl.glPopMatrix(); 
	    	      
	    	      
	    	      //draw bg sun (needs to be drawn b4 lighthouse)
	    		  //---------------------------------------------
	    	      gl.glPushMatrix();
	    	      // The sun is drawn before the lighthouse so blending puts the lighthouse over
	    	      // it.
	    	      gl.glTranslatef(0.25f,-1.0f,0);
	    	      gl.glScalef(.5f,.5f,1);
	    	      lighthouse1_bg_sun.draw(gl);
	    	      gl.glPopMatrix();    	     
			      
       	
        	}
               
              
               if (touchoccured) {
                  	
	       	         // The lighthouse and straws are darkened behind the bomba, from 0.1 at index
	       	         // 0 to 0.1+8/81, about 0.2, at index 80, and scaled by fadeVal while a fade
	       	         // runs.
	       	         float colorComp = 0.1f + (bombaindex*.1f/MAX_BOMBA_SEQ);
	       			 if (fadeOut>0) {
	       				 gl.glColor4f(colorComp*fadeVal,colorComp*fadeVal,colorComp*fadeVal,1f);
	       			 }
	       			 else {
	       				 gl.glColor4f(colorComp,colorComp,colorComp,1f);
	       			 }
                  }
               
                
	    		 //draw lighthouse
	    		 gl.glPushMatrix();
	    	     gl.glTranslatef(0,-0.2f,0);
	    	     gl.glScalef(2.5f,1.25f,1);
	    	     lighthouse1.draw(gl);
	    	     gl.glPopMatrix();

	    	     // Updated once per frame before rotZ[0] and rotZ[1] are read below.
	    	     strawController.update();
         
	    	     gl.glPushMatrix();
	    		 gl.glScalef(1,1,1);
	    		 gl.glTranslatef(0,0,0);
		    	
	    		 // Translating down, rotating and translating back pivots the straw about the line
	    		 // y = -1 rather than the origin.
	    		 gl.glTranslatef(0,-1,0);
	    		 gl.glRotatef(strawController.rotZ[0],1,0,0);
	    		 gl.glTranslatef(0,1,0);
	    		 
	    		 gl.glTranslatef(1f,-0.35f,0);
	    		 //draw straw
	    	     straws_right_all.draw(gl);
				 gl.glPopMatrix(); 
	      	      
				 
				 gl.glPushMatrix();
		    		 gl.glScalef(1,1,1);
		    		 gl.glTranslatef(0,0,0);
		    	
		    		 gl.glTranslatef(0,-1,0);
		    		 // The left straws turn through twice the angle of the right ones.
		    		 gl.glRotatef(strawController.rotZ[1]*2.0f,1,0,0);
		    		 gl.glTranslatef(0,1,0);
		    		 
		    		 gl.glTranslatef(-1f,-0.35f,0);
		    		 //draw straw
		    	     straws_left_all.draw(gl);
					 gl.glPopMatrix();
	    	       
	    	     if (touchoccured) {
	    	    	 gl.glColor4f(1f,1f,1f,1f);
	    	     }
				 
				 
        }
        
        // Resets the colour after every dimmed or faded draw, so the banner is always at full
        // brightness and the next frame starts white.
        gl.glColor4f(1f, 1f, 1f, 1f);
        
        // Counts down one per frame; the banner is drawn on top of everything else because it
        // comes last.
        if (displaybanner>0) {
        	displaybanner--;
        	gl.glPushMatrix();
   		  	gl.glTranslatef(0,0,0);
   		  	gl.glScalef(1,1,1);
   		  	banner.draw(gl);
   		  	gl.glPopMatrix();
        }
        
	      
   }
   
   public void setCurrentTheme(int val) {
	    currentTheme=3; //theme is fixed, the requested value is only logged
		Log.d("MD", "setCurrentTheme:"+val);
		
   }

   public void setBombOptions(int val) {
	    // Stored and logged only.
	    bombCycleOption = val;
		Log.d("MD", "setBombOptions:"+val);

   }
   public void setWindSpeed(int val) {

	    windSpeed = val;
		Log.d("MD", "setWindSpeed:"+val);
		// Forwarded so the straw rotation can react to it.
		strawController.setWindSpeed(val);

   }
   public void setCloudSpeed(int val) {

	    cloudSpeed = val;
	    
	    // Value 1 halves the default cloud speed of 0.002; any other value doubles it.
	    if (val==1) cloudSpeedInc=0.001f;
	    else cloudSpeedInc=0.004f;
	    
		Log.d("MD", "setCloudSpeed:"+val);

   }
   public void setBombArmed(Boolean val) {
	    bombArmed = val;
		Log.d("MD", "setBombArmed:"+val);

   }
   public void setBombTrigger(int val) {
	    bombTrigger = val;
		Log.d("MD", "setBombTrigger:"+val);
   }
   
   public void onSurfaceChanged(GL10 gl, int width, int height) {

	   
	      screenWidth=width;
	      screenHeight=height;
	      
	      Log.d("MD", "Screen Dim:"+width+","+height);
	      
	      // A square surface counts as portrait.
	      if (width>height) {
	    	  landscapeMode=true;
	      }
	      else landscapeMode=false;
	      
		   gl.glViewport(0, 0,width,height);
	   
	     gl.glMatrixMode(GL10.GL_PROJECTION); 	// Select The Projection Matrix
	     gl.glLoadIdentity();					// Reset The Projection Matrix
	     
	     // Width over height, for example 0.6 for 480x800 and about 1.67 for 800x480.
	     float ratio=(float)width/height;

	     float fov = 26.099998f; //(fov= field of view)
	     
	     
	     // Passing fov/ratio as the vertical angle widens it in portrait and narrows it in
	     // landscape: about 43.5 degrees for 480x800 and about 15.7 degrees for 800x480.
	     GLU.gluPerspective(gl, (fov/ratio), ratio, 0.1f, 100f);
	   
	     float fromx = 0f;
	   	 float fromy = 0f;
	     
	     float fromz = 3.25f; //allow everything to be seen when width shrinks
	   
	   	 float tox = 0f;
	   	 float toy = 0f;
	   	 float toz = 0f;
	   	 	  
	   	 float upx = 0f;
	   	 float upy = 1f;
	   	 float upz = 0f;
	   	 
	   	// The narrower landscape angle is offset by moving the camera from 3.25 to 8.25 units
	   	// away.
	   	if (landscapeMode) {
	   		fromz=8.25f;
	   	}
	   	 	  
	   	 // Applied while the projection matrix is selected, so the camera stays in place across
	   	 // the per-frame modelview resets.
	   	 GLU.gluLookAt(gl, fromx, fromy, fromz, tox, toy, toz, upx, upy, upz);
	   	 
	      
	     // onDrawFrame assumes modelview is the selected matrix from here on.
	     gl.glMatrixMode(GL10.GL_MODELVIEW);		// Select The Modelview Matrix
	     gl.glLoadIdentity();					
	   
	   
   }
   

   //------------------------
   //for touch sensitivity change
   //
   public void setTouchCoords(float x, float y, Boolean isTouchDown) {
	   
	   
	   // Touches during an armed run before the fade simply set touchoccured again with no effect;
	   // once fadeOut is positive they are ignored.
	   if ((bombArmed) && (fadeOut==0)) 	   {
		   
		   // Double tap: the new down must land within the tolerance on each axis of the previous
		   // down and less than 500 ms after it.
		   if (bombTrigger==1) {
			   if (isTouchDown) {
				   
				   //user should touch two locations close
				   //to eachother within certain time
				   
				   if ((Math.abs(x-prevTouchX)<(screenWidth+screenHeight)/10)
							&&
					   (Math.abs(y-prevTouchY)<(screenWidth+screenHeight)/10)
					   &&
					   (SystemClock.elapsedRealtime()-prevTouchTime<500)) {
					   touchoccured=true;
				   }
				   // Recorded on every down, matched or not, so each tap becomes the reference for
				   // the next.
				   prevTouchTime = SystemClock.elapsedRealtime();
				   prevTouchX=x;
				   prevTouchY=y;
			   }
	     }
	     else if (bombTrigger==2) { //once
	    	 if (isTouchDown) {
				   touchoccured=true;
			 }   
	     }
	     else if (bombTrigger==3) { //finger swipe
	    	 // Only the start point is recorded on down; the check happens on the matching up.
	    	 if (isTouchDown) {
				   prevTouchX=x;
				   prevTouchY=y;
				   
			 }
	    	 else { //has to be 'up'				
		    	   
		    	   //sensitivity ... 1/10 screen distance from prev location
		    	   
				   if ((Math.abs(x-prevTouchX)<(screenWidth+screenHeight)/10)
						&&
				       (Math.abs(y-prevTouchY)>(screenWidth+screenHeight)/10)) {
					   
					   // Fires when the finger moved less than the tolerance sideways and more
					   // than it vertically, 128 pixels each on 480x800.
					   touchoccured=true;
				   }
	    	 }
	     }
	   }
   }
   
   //to avoid re-loading textures (for multiple surface change scenarios)
   //------------------------------------------------------------------
   public boolean setGL(GL10 gl)
   {
       // Compares object identity; true tells onSurfaceCreated the textures already live in this
       // context.
       if( gl == this._gl )
       {
    	   if (loggingEnabled) Log.d("MD","Using same gl context.");
           return true;
       }
       if (loggingEnabled) Log.d("MD","Using new gl context.");
       // Stored before loading, so a later call with the same context returns true.
       this._gl = gl;
       return false;
   }   
   
   
//----------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------
   /**
    * Called when the surface is created or recreated.
    */
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	   if (loggingEnabled) Log.d("MD", "onSurfaceCreated begin");
	   
	   
	   //textures are only rebuilt for a new gl context
       if( !this.setGL( gl ))
       {
    	   // Everything up to the end of this block runs only for a new context, including the GL
    	   // state setup, which persists within a context.
    	   if (loggingEnabled) Log.d("MD", "onSurfaceCreated() reconstructing textures");
    	   //temporary buffers for texture decoding, freed at the end
	      jpgArray8888 = new byte[2048*1024]; //used for all texture creation
	      jpgBuffer8888 = ByteBuffer.wrap(jpgArray8888);
	      
	      jpgAlphaArray8 = new byte[2048*1024]; //used for all texture creation
	      jpgAlphaBuffer8 = ByteBuffer.wrap(jpgAlphaArray8);
	      
	      // Each Square needs its colour and alpha resource IDs set before its loadGLTexture call.
	      banner.setResourceID(R.raw.banner, R.raw.banner_alpha);
	      lighthouse1.setResourceID(R.raw.lighthouse, R.raw.lighthouse_alpha);
	      lighthouse1_clouds.setResourceID(R.raw.lighthouse_bg_clouds, R.raw.valley_1_clouds_alpha);
	      straws_right_all.setResourceID(R.raw.straw_all_right, R.raw.straw_all_right_alpha);
	      straws_left_all.setResourceID(R.raw.straw_all_left, R.raw.straw_all_left_alpha);
	      lighthouse1_bg_sun.setResourceID(R.raw.lighthouse_bg_sun, R.raw.lighthouse_bg_sun_alpha);
	      lighthouse1.loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 0, reloadTextures);
	      lighthouse1_clouds.loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 0, reloadTextures);
	      straws_right_all.loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 0, reloadTextures);
	      straws_left_all.loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 0, reloadTextures);
	      lighthouse1_bg_sun.loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 0, reloadTextures);
	      banner.loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 0, reloadTextures);
	      
	      /**
	       * hardcode sequences
	       */
	      
	      int i=0;
	      // New Square objects are created for every new context, replacing those from the
	      // previous one.
	      for (i=0; i<MAX_BOMBA_SEQ; i++) {
	    	  bomba[i] = new Square(256,256);
	      }
	      	      
	      // Frame i uses resource bomba(i+1), and all 81 frames share one alpha resource.
	      bomba[0].setResourceID(R.raw.bomba01,R.raw.bomba_alpha);
	      bomba[1].setResourceID(R.raw.bomba02,R.raw.bomba_alpha);
	      bomba[2].setResourceID(R.raw.bomba03,R.raw.bomba_alpha);
	      bomba[3].setResourceID(R.raw.bomba04,R.raw.bomba_alpha);

	      bomba[4].setResourceID(R.raw.bomba05,R.raw.bomba_alpha);
	      bomba[5].setResourceID(R.raw.bomba06,R.raw.bomba_alpha);
	      bomba[6].setResourceID(R.raw.bomba07,R.raw.bomba_alpha);
	      bomba[7].setResourceID(R.raw.bomba08,R.raw.bomba_alpha);
	      bomba[8].setResourceID(R.raw.bomba09,R.raw.bomba_alpha);
	      bomba[9].setResourceID(R.raw.bomba10,R.raw.bomba_alpha);
	      
	      bomba[10].setResourceID(R.raw.bomba11,R.raw.bomba_alpha);
	      bomba[11].setResourceID(R.raw.bomba12,R.raw.bomba_alpha);
	      bomba[12].setResourceID(R.raw.bomba13,R.raw.bomba_alpha);
	      bomba[13].setResourceID(R.raw.bomba14,R.raw.bomba_alpha);
	      bomba[14].setResourceID(R.raw.bomba15,R.raw.bomba_alpha);
	      bomba[15].setResourceID(R.raw.bomba16,R.raw.bomba_alpha);
	      bomba[16].setResourceID(R.raw.bomba17,R.raw.bomba_alpha);
	      bomba[17].setResourceID(R.raw.bomba18,R.raw.bomba_alpha);
	      bomba[18].setResourceID(R.raw.bomba19,R.raw.bomba_alpha);
	      bomba[19].setResourceID(R.raw.bomba20,R.raw.bomba_alpha);
	      bomba[20].setResourceID(R.raw.bomba21,R.raw.bomba_alpha);
	      bomba[21].setResourceID(R.raw.bomba22,R.raw.bomba_alpha);
	      bomba[22].setResourceID(R.raw.bomba23,R.raw.bomba_alpha);
	      bomba[23].setResourceID(R.raw.bomba24,R.raw.bomba_alpha);
	      bomba[24].setResourceID(R.raw.bomba25,R.raw.bomba_alpha);
	      bomba[25].setResourceID(R.raw.bomba26,R.raw.bomba_alpha);
	      bomba[26].setResourceID(R.raw.bomba27,R.raw.bomba_alpha);
	      bomba[27].setResourceID(R.raw.bomba28,R.raw.bomba_alpha);
	      bomba[28].setResourceID(R.raw.bomba29,R.raw.bomba_alpha);
	      bomba[29].setResourceID(R.raw.bomba30,R.raw.bomba_alpha);
	      
	      bomba[30].setResourceID(R.raw.bomba31,R.raw.bomba_alpha);
	      bomba[31].setResourceID(R.raw.bomba32,R.raw.bomba_alpha);
	      bomba[32].setResourceID(R.raw.bomba33,R.raw.bomba_alpha);
	      bomba[33].setResourceID(R.raw.bomba34,R.raw.bomba_alpha);
	      bomba[34].setResourceID(R.raw.bomba35,R.raw.bomba_alpha);
	      bomba[35].setResourceID(R.raw.bomba36,R.raw.bomba_alpha);
	      bomba[36].setResourceID(R.raw.bomba37,R.raw.bomba_alpha);
	      bomba[37].setResourceID(R.raw.bomba38,R.raw.bomba_alpha);
	      bomba[38].setResourceID(R.raw.bomba39,R.raw.bomba_alpha);
	      bomba[39].setResourceID(R.raw.bomba40,R.raw.bomba_alpha);
	      bomba[40].setResourceID(R.raw.bomba41,R.raw.bomba_alpha);
	      bomba[41].setResourceID(R.raw.bomba42,R.raw.bomba_alpha);
	      bomba[42].setResourceID(R.raw.bomba43,R.raw.bomba_alpha);
	      bomba[43].setResourceID(R.raw.bomba44,R.raw.bomba_alpha);
	      bomba[44].setResourceID(R.raw.bomba45,R.raw.bomba_alpha);
	      bomba[45].setResourceID(R.raw.bomba46,R.raw.bomba_alpha);
	      bomba[46].setResourceID(R.raw.bomba47,R.raw.bomba_alpha);
	      bomba[47].setResourceID(R.raw.bomba48,R.raw.bomba_alpha);
	      bomba[48].setResourceID(R.raw.bomba49,R.raw.bomba_alpha);
	      bomba[49].setResourceID(R.raw.bomba50,R.raw.bomba_alpha);
	      
	      bomba[50].setResourceID(R.raw.bomba51,R.raw.bomba_alpha);
	      bomba[51].setResourceID(R.raw.bomba52,R.raw.bomba_alpha);
	      bomba[52].setResourceID(R.raw.bomba53,R.raw.bomba_alpha);
	      bomba[53].setResourceID(R.raw.bomba54,R.raw.bomba_alpha);
	      bomba[54].setResourceID(R.raw.bomba55,R.raw.bomba_alpha);
	      bomba[55].setResourceID(R.raw.bomba56,R.raw.bomba_alpha);
	      bomba[56].setResourceID(R.raw.bomba57,R.raw.bomba_alpha);
	      bomba[57].setResourceID(R.raw.bomba58,R.raw.bomba_alpha);
	      bomba[58].setResourceID(R.raw.bomba59,R.raw.bomba_alpha);
	      bomba[59].setResourceID(R.raw.bomba60,R.raw.bomba_alpha);
	      
	      
	      bomba[60].setResourceID(R.raw.bomba61,R.raw.bomba_alpha);
	      bomba[61].setResourceID(R.raw.bomba62,R.raw.bomba_alpha);
	      bomba[62].setResourceID(R.raw.bomba63,R.raw.bomba_alpha);
	      bomba[63].setResourceID(R.raw.bomba64,R.raw.bomba_alpha);
	      bomba[64].setResourceID(R.raw.bomba65,R.raw.bomba_alpha);
	      bomba[65].setResourceID(R.raw.bomba66,R.raw.bomba_alpha);
	      bomba[66].setResourceID(R.raw.bomba67,R.raw.bomba_alpha);
	      bomba[67].setResourceID(R.raw.bomba68,R.raw.bomba_alpha);
	      bomba[68].setResourceID(R.raw.bomba69,R.raw.bomba_alpha);
	      bomba[69].setResourceID(R.raw.bomba70,R.raw.bomba_alpha);
	      
	      bomba[70].setResourceID(R.raw.bomba71,R.raw.bomba_alpha);
	      bomba[71].setResourceID(R.raw.bomba72,R.raw.bomba_alpha);
	      bomba[72].setResourceID(R.raw.bomba73,R.raw.bomba_alpha);
	      bomba[73].setResourceID(R.raw.bomba74,R.raw.bomba_alpha);
	      bomba[74].setResourceID(R.raw.bomba75,R.raw.bomba_alpha);
	      bomba[75].setResourceID(R.raw.bomba76,R.raw.bomba_alpha);
	      bomba[76].setResourceID(R.raw.bomba77,R.raw.bomba_alpha);
	      bomba[77].setResourceID(R.raw.bomba78,R.raw.bomba_alpha);
	      bomba[78].setResourceID(R.raw.bomba79,R.raw.bomba_alpha);
	      bomba[79].setResourceID(R.raw.bomba80,R.raw.bomba_alpha);
	      
	      bomba[80].setResourceID(R.raw.bomba81,R.raw.bomba_alpha);
	      

	      //create time lapse frames
	      for (i=0; i<MAX_BOMBA_SEQ; i++) {
	    	  bomba[i].loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 0, reloadTextures);
	      }
	      

	      for (i=0; i<6; i++) {
	    	  bombaSideFrame[i] = new Square(256,256);
	      }
	      
	      // Entries 0..4 line up with the bomba index mapping in onDrawFrame, and entry 5 is the
	      // resting frame.
	      bombaSideFrame[0].setResourceID(R.raw.bomba_sideframe_2_3,R.raw.bomba_sideframe_rest_alpha);
	      bombaSideFrame[1].setResourceID(R.raw.bomba_sideframe_4,R.raw.bomba_sideframe_rest_alpha);
	      bombaSideFrame[2].setResourceID(R.raw.bomba_sideframe_5,R.raw.bomba_sideframe_rest_alpha);
	      bombaSideFrame[3].setResourceID(R.raw.bomba_sideframe_6,R.raw.bomba_sideframe_rest_alpha);
	      bombaSideFrame[4].setResourceID(R.raw.bomba_sideframe_7,R.raw.bomba_sideframe_rest_alpha);
	      bombaSideFrame[5].setResourceID(R.raw.bomba_sideframe_rest,R.raw.bomba_sideframe_rest_alpha);
	     
	      //create side frames (6)
	      for (i=0; i<6; i++) {
	    	  bombaSideFrame[i].loadGLTexture(gl, appRes, jpgArray8888, jpgBuffer8888, jpgAlphaArray8, jpgAlphaBuffer8, 255, reloadTextures);
	      }
	   
	      
	      
	      // Enable Texture Mapping
	      gl.glEnable(GL10.GL_TEXTURE_2D); 
       
	      gl.glShadeModel(GL10.GL_SMOOTH); //Enable Smooth Shading
	      gl.glClearColor(0.0f,0.0f,0.0f, 1.0f);  //black Background
	      gl.glClearDepthf(1.0f); 	//Depth Buffer Setup
		     
	      //'blended' images would not have looked right w/o this
	      //blended textures support
	      gl.glEnable(GL10.GL_BLEND); 
	      // Standard alpha blending: source times its alpha plus destination times one minus that
	      // alpha.
	      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	          
	      //Really Nice Perspective Calculations
	      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	     
	      // GL_MODULATE multiplies texture colour by the current glColor4f, which is how the fade
	      // and the lighthouse darkening in onDrawFrame work.
	      gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE); 
	      
	      gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

	      //free some memory
	      jpgArray8888=null;
	      // The scratch buffers are needed only while loading; onDrawFrame never reads them.
	      jpgAlphaArray8=null;
	      jpgBuffer8888=null;
	      jpgAlphaBuffer8=null;
	      
	      // Only asks the runtime to collect the large scratch buffers just dropped.
	      System.gc();
	      
       }
   

       
   }

   public void release() {
	   if (loggingEnabled) Log.d("MD", " ==============release called=============");
	   // From now on, every loadGLTexture call gets true for its last argument; _gl is left as it
	   // is, so loading still waits for a new context.
	   reloadTextures = true;
	   Destructor(true);
	}

}
