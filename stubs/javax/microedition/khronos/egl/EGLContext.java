/*
 * Stand-in for the platform's EGLContext, on the test class path only: there is no GPU driver
 * here. getEGL() hands out an EGL10 whose calls all succeed, and each context (EGLContextImpl)
 * one GL10 that does nothing but give out distinct texture names.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) stub(EGL10.class);

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	public static Object stub(Class<?> type) {
		int[] names = {0};
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Class<?> result = method.getReturnType();
			if (method.getName().equals("glGenTextures")) {
				for (int i = 0; i < (int) args[0]; i++) ((int[]) args[1])[(int) args[2] + i] = ++names[0];
			}
			if (method.getName().equals("eglChooseConfig")) ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
			if (result == boolean.class) return true;
			if (result == int.class) return 0;
			if (result == EGLDisplay.class) return new EGLDisplay() {};
			if (result == EGLSurface.class) return new EGLSurface() {};
			if (result == EGLContext.class) return new EGLContextImpl(1);
			return null;
		});
	}
}
