package protect.eye.update;

public class NameGenerator {
	/**
	 * A file name for a URL that names no file: the hex hash of the URL plus ".apk".
	 */
	public static String generate(String url) {
		return Integer.toHexString(url.hashCode()) + ".apk";
	}
}
