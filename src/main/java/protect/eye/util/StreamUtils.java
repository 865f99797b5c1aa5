package protect.eye.util;

import java.io.Closeable;

public class StreamUtils {
	/**
	 * Closes the stream or reader if it is not null; errors are ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
