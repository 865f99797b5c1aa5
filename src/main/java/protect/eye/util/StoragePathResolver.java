/*
 * Picks a root directory for app storage and makes sure a named subdirectory exists under it.
 * getStoragePath prefers primary external storage when mounted, then the first volume found by
 * listStorageVolumes, then the app's files directory. listStorageVolumes scans /proc/mounts. It
 * keeps the primary external path first and numbers the other vold block devices from 1 in the
 * order they appear.
 */
package protect.eye.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StoragePathResolver {
	public static String getStoragePath(Context context, String dirName) {
		File targetDir;
		if (isSdCardMounted()) {
			targetDir = Environment.getExternalStorageDirectory();
		} else {
			List<StorageVolume> volumes = listStorageVolumes();
			// Even when external storage is unmounted, the list can still hold its path if
			// /proc/mounts lists it, and then that path is chosen.
			targetDir = volumes.size() > 0 ? new File(volumes.get(0).path) : context.getFilesDir();
		}
		return resolveDirectory(targetDir, dirName);
	}

	private static String resolveDirectory(File file, String dirName) {
		// dirName is appended directly, so it needs a leading separator: "/logs" gives
		// "<root>/logs", while "logs" under "/data/files" gives "/data/fileslogs".
		File dir = new File(file.getAbsolutePath() + dirName);
		if (!dir.exists()) {
			boolean mkdirs = dir.mkdirs();
			System.out.println(mkdirs);
		}
		// The path is returned even when mkdirs failed; its result is only printed.
		return dir.getAbsolutePath();
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static List<StorageVolume> listStorageVolumes() {
		List<StorageVolume> result = new ArrayList<StorageVolume>();
		BufferedReader reader = null;
		int externalVolumeNum = 1;

		String externalStorage = Environment.getExternalStorageDirectory().getPath();
		String storageState = Environment.getExternalStorageState();
		boolean externalMounted = storageState.equals(Environment.MEDIA_MOUNTED)
				|| storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		boolean externalRemovable = Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
		try {
			String line;
			HashSet<String> devSet = new HashSet<String>();
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			while ((line = reader.readLine()) != null) {
				String mountPoint;
				// Each /proc/mounts line is device, mount point, filesystem type, then
				// comma-separated options, e.g. "/dev/block/vold/X /mnt/extSdCard vfat rw,dirsync
				// 0 0" yields mount point "/mnt/extSdCard" and options [rw, dirsync], so readonly
				// is false.
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					tokens.nextToken();
					mountPoint = tokens.nextToken();
					// Mount points already kept are skipped, so a volume listed twice appears
					// once; rejected lines are not recorded, so a later line for the same point
					// can still be added.
					if (!devSet.contains(mountPoint)) {
						tokens.nextToken();
						List<String> flags = Arrays.asList(tokens.nextToken().split(","));
						boolean readonly = flags.contains("ro");

						// The primary external path goes to the front with number -1 wherever its
						// line appears in the file.
						if (mountPoint.equals(externalStorage)) {
							devSet.add(externalStorage);
							result.add(0, new StorageVolume(externalStorage, false, readonly, -1));
						} else if (line.contains("/dev/block/vold")) {
							// Secure, asec, obb, device-mapper and tmpfs mounts are excluded; the
							// counter grows only when a volume is added, so kept volumes are
							// numbered 1, 2, 3 without gaps.
							if (!line.contains("/mnt/secure")
									&& !line.contains("/mnt/asec")
									&& !line.contains("/mnt/obb")
									&& !line.contains("/dev/mapper")
									&& !line.contains("tmpfs")) {
								devSet.add(mountPoint);
								result.add(new StorageVolume(mountPoint, false, readonly, externalVolumeNum++));
							}
						}
					}
				}
			}
			// If no mount line matched the primary path but its state is mounted, read-write or
			// read-only, it is still put at the front, with the third argument true only for the
			// read-only state, as the loop passes for an ro option.
			if (!devSet.contains(externalStorage) && externalMounted) {
				result.add(0, new StorageVolume(externalStorage, false, externalRemovable, -1));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// After a read error the volumes found so far are still returned.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
				}
			}
		}
		return result;
	}
}
