/*
 * Supports a manual stability test by writing timestamped entries and memory figures to a log
 * file. The file goes on external storage when it is mounted, otherwise in the app's files
 * directory. startStableTest runs once per process because of the static firstStart flag. When the
 * start Intent carries Hand2Service=true, it also forces a set of preferences and moves the system
 * clock to 18:00 through a root shell that makes /dev/alarm writable. Logging goes through
 * appendLog, which creates the file as needed and appends each entry on a new line.
 */
package protect.eye.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StabilityTester {
	
	private boolean hasExternalStorage = false;

	private String sdcardPath = "/sdcard/";

	private Context context;

	private String filesDirPath = "";

	private String logFileName = "EyeProFilterLog.txt";

	private Intent startIntent;

	private String testLabel = "";

	/**
	 * Static, so once any instance has started the test, later instances in the same process skip
	 * it.
	 */
	private static boolean firstStart = true;
	
	private boolean enabled = true;

	/**
	 * The storage state and paths are read once here; a later mount or unmount does not change
	 * which directory logging uses.
	 */
	public StabilityTester(Context context, Intent intent) {
		if (enabled) {
			hasExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/";
			this.context = context;

			Log.i("StableTest", "     SDPATH  " + sdcardPath);

			filesDirPath = context.getFilesDir().getPath() + "/";

			startIntent = intent;
		}
	}

	/**
	 * mkdir creates only the last path segment, so a path whose parent is missing is not created
	 * here.
	 */
	public static void ensureDirectory(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("resource")
	private String readTotalMemory() {
		long total = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			// Only the first line is read, e.g. "MemTotal: 4000000 kB", which splits into
			// ["MemTotal:", "4000000", "kB"].
			String memoryLine = br.readLine();
			// The value at index 1 is in kB; multiplying by 1024L makes the product long, so
			// 4000000 kB gives 4096000000 bytes, past the int limit.
			String[] subMemoryLine = memoryLine.split("\\s+");
			for (String item : subMemoryLine)
				Log.i(memoryLine, item + "\t");
			// MemTotal is given in kB
			total = Integer.parseInt(subMemoryLine[1]) * 1024L;
			br.close();
		} catch (IOException e) {
		}
		// On an IOException total stays 0 and the result is the formatted size of zero bytes.
		return Formatter.formatFileSize(context, total);
	}

	private String readAvailableMemory() {
		// availMem is in bytes, and Formatter turns it into a readable size string.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return Formatter.formatFileSize(context, memoryInfo.availMem);
	}

	/**
	 * Returns the File even when creation failed, as the exception is only printed, so callers
	 * must not assume the file exists.
	 */
	public File createLogFile(String filePath, String fileName) {
		StabilityTester.ensureDirectory(filePath);
		File file = null;
		try {
			file = new File(filePath + fileName);
			if (!file.exists())
				file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Each value is written only when it differs from the wanted one; the read defaults make a
	 * missing boolean key count as different, while a missing notificationWordRemind reads as 0
	 * and is left unwritten.
	 */
	public void applyDefaultPrefs() {
		
		if (!PrefStore.getBoolean("isAuto", false)) {
			PrefStore.putBoolean("isAuto", true);
		}
		
		if (!PrefStore.getBoolean("state", false)) {
			PrefStore.putBoolean("state", true);
		}
		
		if (!PrefStore.getBoolean("isHelpSleeping", false)) {
			PrefStore.putBoolean("isHelpSleeping", true);
		}

		if (PrefStore.getInt("notificationWordRemind", 0) != 0) {
			PrefStore.putInt("notificationWordRemind", 0);
		}
	}

	public void startStableTest(String version) {
		if (!firstStart || !enabled)
			return;
		
		firstStart = false;
		// Example: version "X" gives "EyeProFilterXStableTestLog.txt".
		logFileName = "EyeProFilter" + version + "StableTestLog.txt";
		// With no Intent, or one without Hand2Service=true, the run is labelled as started
		// automatically and no preferences or clock are changed.
		if (startIntent == null) {
			testLabel = version + "  精简版 " + "  自动启动 Service";
		} else {
			boolean handStarted = startIntent.getBooleanExtra("Hand2Service", false);
			if (handStarted) {
				testLabel = version + "  精简版 " + "   测试开始！（手动启动 Service）";
				applyDefaultPrefs();
				setTimeTo18();
				Toast.makeText(context, "稳定性测试开始了！开启自动的助眠的护眼状态，并且让通知栏只显示护眼调节。系统时间设置为18点。", Toast.LENGTH_LONG).show();
			} else {
				testLabel = version + "  精简版 " + "  自动启动 Service";
			}
		}
		String switchTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		Log.i("StableTest", "     hasSD  " + hasExternalStorage);
		// hasExternalStorage was fixed in the constructor, so this entry and the memory line that
		// follows go to the same directory.
		if (hasExternalStorage)
			appendLog("时间  ：" + switchTime + "   " + testLabel, sdcardPath, logFileName);
		else
			appendLog("时间  ：" + switchTime + "   " + testLabel, filesDirPath, logFileName);

		logMemoryUsage();
	}

	public void appendLog(String logString, String path, String fileName) {
		createLogFile(path, fileName);
		String filePath = path + fileName;
		// The CRLF prefix puts every entry on its own line, leaving an empty first line in a new
		// file.
		String myLogMessage = "\r\n" + logString;
		Log.i("StableTest", "     开始执行  ");
		try {
			File myLogFile = new File(filePath);
			Log.i("StableTest", " file.exists()    " + myLogFile.exists());
			if (!myLogFile.exists()) {
				// Parent directories are created here too, since createLogFile only makes the last
				// path segment.
				myLogFile.getParentFile().mkdirs();
				myLogFile.createNewFile();
			}
			// "rwd" makes each write reach storage synchronously, and seeking to the current
			// length appends rather than overwrites; try-with-resources closes the file even if
			// the write throws.
			try (RandomAccessFile raf = new RandomAccessFile(myLogFile, "rwd")) {
				raf.seek(myLogFile.length());
				raf.write(myLogMessage.getBytes());
			}
		} catch (Exception e) {
			Log.e("StableTest", "     error  " + e);
		}
	}

	@SuppressWarnings("deprecation")
	boolean setSystemTime(int hourOfDay, int minute) throws IOException,
	InterruptedException {
		// The chmod runs first and is waited for, so the device node's permissions change before
		// the clock is set.
		chmodAlarmDevice();
		final Calendar c = Calendar.getInstance();
		// Only hour and minute change, so date, seconds and milliseconds stay current: called at
		// 09:30:15 with (18, 0), the target is 18:00:15 today.
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		long when = c.getTimeInMillis();
		
		// Keeps the target's seconds inside the signed 32-bit range; beyond it the clock is not
		// touched and the check below fails.
		if (when / 1000 < Integer.MAX_VALUE) {
			SystemClock.setCurrentTimeMillis(when);
		}
		long later = Calendar.getInstance().getTimeInMillis();
		// Success means the clock now reads within one second of the target.
		return Math.abs(later - when) <= 1000;
	}
	
	public void setTimeTo18() {
		try {
			// A false result and an IOException both show the failure toast; an
			// InterruptedException is only printed.
			if (!setSystemTime(18, 0)) {
				Toast.makeText(context, "时间设置失败（本来要设置成晚上18点）", Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "时间设置失败（本来要设置成晚上18点）", Toast.LENGTH_LONG).show();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The trailing "exit $?" makes the shell end with the command's exit status, and closing the
	 * stream ends its input; the Process is returned still running for the caller to wait on.
	 */
	Process runSuCommand(String command) throws IOException {
		Process process = openSuShell();
		DataOutputStream os = null;
		try {
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit $?\n");
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return process;
	}

	public void logMemoryUsage() {
		String testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String memInfo = testTime + "  ---  " + "手机总内存: " + readTotalMemory() + ", " + "可用内存: " + readAvailableMemory();
		Log.i("StableTest", "内存使用情况     " + memInfo);

		if (hasExternalStorage)
			appendLog(memInfo, sdcardPath, logFileName);
		else
			appendLog(memInfo, filesDirPath, logFileName);
	}

	void chmodAlarmDevice() throws IOException, InterruptedException {
		// Blocks until the shell exits; its exit status is not checked.
		runSuCommand("chmod 666 /dev/alarm").waitFor();
	}

	Process openSuShell() throws IOException {
		// A ru binary at /system/xbin takes precedence; otherwise su is looked up on the PATH.
		File ruBin = new File("/system/xbin/ru");
		if (ruBin.exists())
			return Runtime.getRuntime().exec(ruBin.getAbsolutePath());
		return Runtime.getRuntime().exec("su");
	}

}
