// Stand-in for the RootTools-like shell library the app calls; not served by any registry.
package com.stericson.shell;

/**
 * A shell command: its id and command strings. The shell feeds each output line to onOutput
 * and then the exit code to onFinished; subclasses override both.
 */
public class ShellCommand {
    public final int id;
    public final String[] commands;

    /** requiresRoot is not kept: the app runs its commands without root. */
    public ShellCommand(int id, boolean requiresRoot, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    /** Called for each output line. */
    public void onOutput(int id, String line) {
    }

    /** Called once the command has ended. */
    public void onFinished(int id, int exitCode) {
    }
}
