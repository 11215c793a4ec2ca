package pelvatra.ogl.thebombfree;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that records each call as its name and arguments, gives out texture names 1, 2, 3 ...,
 * and keeps of each uploaded texture its size, its centre texel and its corner's alpha.
 */
class RecordingGL {

	final List<String> calls = new ArrayList<>();
	final List<int[]> uploads = new ArrayList<>();
	private int names;

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) ((int[]) args[1])[0] = ++names;
				if (method.getName().equals("glTexImage2D")) {
					int w = (int) args[3], h = (int) args[4];
					byte[] p = ((ByteBuffer) args[8]).array();
					int c = (w * h / 2 + w / 2) * 4;
					uploads.add(new int[] {w, h, p[c] & 0xff, p[c + 1] & 0xff, p[c + 2] & 0xff, p[c + 3] & 0xff, p[3] & 0xff});
				}
				calls.add(method.getName() + Arrays.deepToString(args));
				return null;
			});

	// the texture names bound with glBindTexture since the last clear, in order
	List<Integer> bound() {
		List<Integer> result = new ArrayList<>();
		for (String call : calls) {
			if (call.startsWith("glBindTexture")) result.add(Integer.valueOf(call.replaceAll(".*, |]", "")));
		}
		return result;
	}
}
