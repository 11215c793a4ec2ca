/*
 * Stand-in for the platform's EGLContextImpl, on the test class path only: the real one loads the
 * GL driver. It holds one do-nothing GL10 from the EGLContext stand-in.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

	private final GL gl = (GL) stub(GL10.class);

	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		return gl;
	}
}
