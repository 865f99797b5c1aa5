// Stand-in for the RootTools-like shell library the app calls; not served by any registry.
package com.stericson.a.b;

/**
 * A shell command: its id and command strings. The shell feeds each output line to a(id, line)
 * and then the exit code to a(id, exitCode); subclasses override both.
 */
public class a_2 {
    public final int id;
    public final String[] commands;

    /** requiresRoot is not kept: the app runs its commands without root. */
    public a_2(int id, boolean requiresRoot, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    /** Called for each output line. */
    public void a(int id, String line) {
    }

    /** Called once the command has ended. */
    public void a(int id, int exitCode) {
    }
}
