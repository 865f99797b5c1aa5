package protect.eye.util;

/**
 * A mount point found by StoragePathResolver. Only the path is kept; the internal flag, the
 * read-only flag and the volume number (-1 for the primary one) are not read by anything.
 */
public class StorageVolume {
	public final String path;

	StorageVolume(String path, boolean internal, boolean readonly, int number) {
		this.path = path;
	}
}
