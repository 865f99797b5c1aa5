// Stand-in for the RootTools-like shell library the app calls; not served by any registry.
package com.stericson.shell;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import protect.eye.util.PrefStore;

/**
 * The shell, and the version and device bookkeeping the guide calls.
 */
public class Shell {

    /** A shell that runs commands through sh; root is not asked for by the app. */
    public static Shell open(boolean root) {
        return new Shell();
    }

    /** Did the app's version change since the last run? */
    public static boolean versionChanged(Context context, float currentVersion, float lastVersion) {
        return currentVersion != lastVersion;
    }

    /** Records the device description in the app's settings as "deviceInfo". */
    public static void saveDeviceInfo(Context context, String deviceInfo) {
        PrefStore.putString("deviceInfo", deviceInfo);
    }

    /**
     * Runs the command's strings through "sh -c" on the calling thread, feeding each output line
     * (stderr included) and then the exit code to the command.
     */
    public void run(ShellCommand command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("sh", "-c", TextUtils.join("\n", command.commands))
                .redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; )
            command.onOutput(command.id, line);
        reader.close();
        command.onFinished(command.id, process.waitFor());
    }
}
