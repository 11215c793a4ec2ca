package pelvatra.ogl.thebombfree;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad from -1 to 1 on x and y. Its texture is a colour JPEG and a grey alpha mask
 * JPEG from res/raw, merged into one RGBA image of the Square's size.
 */
public class Square {

   private static final float vertices[] = {
	   -1f, -1f, 0f,
	    1f, -1f, 0f,
	   -1f,  1f, 0f,
	    1f,  1f, 0f };

   // the first row of the image is its top, and is drawn at y = 1
   private static final float texture[] = {
	   0f, 1f,
	   1f, 1f,
	   0f, 0f,
	   1f, 0f };

   private static final FloatBuffer vertexBuffer = floatBuffer(vertices);
   private static final FloatBuffer textureBuffer = floatBuffer(texture);
   private int[] textures = new int[1];

   private int width;
   private int height;
   private int colourResID;
   private int alphaResID;

   public Square(int width, int height)
   {
	   this.width = width;
	   this.height = height;
   }

   private static FloatBuffer floatBuffer(float[] values)
   {
	   FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	   fb.put(values).position(0);
	   return fb;
   }

   public void setResourceID(int colourResID, int alphaResID)
   {
	   this.colourResID = colourResID;
	   this.alphaResID = alphaResID;
   }

   /**
    * Decodes the colour image into rgbaArray and the mask into alphaArray (one byte a pixel),
    * sets each alpha to the mask or minAlpha, whichever is higher, and uploads the result.
    * A texture already loaded is kept unless reloadTextures is set.
    */
   public void loadGLTexture(GL10 gl, Resources res, byte[] rgbaArray, ByteBuffer rgbaBuffer,
		   byte[] alphaArray, ByteBuffer alphaBuffer, int minAlpha, Boolean reloadTextures)
   {
	   if ((textures[0] != 0) && (!reloadTextures)) return;

	   int[] pixels = new int[width*height];
	   decode(res, alphaResID, pixels);
	   for (int i = 0; i < pixels.length; i++) {
		   alphaArray[i] = (byte) Math.max(pixels[i] & 0xff, minAlpha);
	   }
	   decode(res, colourResID, pixels);
	   for (int i = 0; i < pixels.length; i++) {
		   rgbaArray[i*4] = (byte) (pixels[i] >> 16);
		   rgbaArray[i*4+1] = (byte) (pixels[i] >> 8);
		   rgbaArray[i*4+2] = (byte) pixels[i];
		   rgbaArray[i*4+3] = alphaArray[i];
	   }

	   gl.glGenTextures(1, textures, 0);
	   gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	   gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	   gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	   rgbaBuffer.position(0);
	   gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgbaBuffer);
   }

   private void decode(Resources res, int resID, int[] pixels)
   {
	   Bitmap bitmap;
	   try (InputStream in = res.openRawResource(resID)) {
		   bitmap = BitmapFactory.decodeStream(in);
	   } catch (IOException e) {
		   throw new UncheckedIOException(e);
	   }
	   bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	   bitmap.recycle();
   }

   public void draw(GL10 gl)
   {
	   gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	   gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	   gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	   gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	   gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
	   gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
	   gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	   gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
   }
}
