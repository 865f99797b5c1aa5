/*
 * Scans the shell command's output for the installer process and compares the result with the
 * service's installerPid. onOutput pulls a pid from a matching line. onFinished then raises the
 * temporary warning when the installer appears while the filter overlay is showing.
 */
package protect.eye.filterv.service;

import android.content.Intent;

import com.stericson.shell.ShellCommand;

/**
 * 用于检查 com.android.packageinstaller 进程是否正在运行的 ShellCommand
 */
class PackageInstallerCommand extends ShellCommand {
    final FloatWindowService service;

    PackageInstallerCommand(FloatWindowService svc, int id, boolean requiresRoot, String... params) {
        super(id, requiresRoot, params);
        service = svc;
    }

    /**
     * Starts at 0 and is not cleared between lines, so each later matching line that parses
     * overwrites it.
     */
    int pid = 0;

    @Override
    public void onFinished(int id, int exitCode) {
        // installerPid -1 means the installer was not running. The warning fires only on the change from
        // -1 to a positive pid, so an installer that keeps running warns once. A null installerPid is
        // simply set.
        if (pid > 0) {
            if (service.installerPid == null || service.installerPid != -1) {
                service.installerPid = pid;
            } else {
                service.installerPid = pid;
                if (!FloatWindowService.tempWarned && FilterOverlay.isShowing()) {
                    FloatWindowService.tempWarned = true;
                    if (FloatWindowService.uiHandler != null) {
                        FloatWindowService.uiHandler.post(new ShowInstallerToastTask(this));
                    }
                    Intent intent = new Intent("triggle.protect.filterv").putExtra("isFromSrv", true);
                    intent.putExtra("temp", true);
                    service.sendBroadcast(intent);
                }
            }
        } else {
            service.installerPid = -1;
        }
        super.onFinished(id, exitCode);
    }

    @Override
    public void onOutput(int id, String line) {
        if (line.contains("com.android.packageinstaller")) {
            // Splitting on single spaces turns runs of padding into empty tokens, which the length
            // check skips. The first token after index 0 that is longer than two characters is
            // taken as the pid. In a ps line such as "u0_a12  1234  1 ...
            // com.android.packageinstaller", that token is "1234". If the chosen token is not
            // numeric, the parse fails, pid keeps its old value, and the loop still stops.
            String[] segs = line.split(" ");
            if (segs != null && segs.length > 2) {
                for (int i = 1; i < segs.length; i++) {
                    if (segs[i].length() > 2) {
                        try {
                            pid = Integer.parseInt(segs[i].trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        super.onOutput(id, line);
    }
}
