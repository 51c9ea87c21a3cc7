/*
 * Runs the app interactively under Robolectric. main runs the single test through JUnit, and that
 * test starts the app, prints the current screen, reads one command per line from standard input
 * and hands it to the matching Driver call. The loop ends on "quit", at end of input, or when no
 * screen is left open.
 */
package com.lorverex.lspo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start command's host (start.sh): runs the app from MainActivity under Robolectric against the
 * server stand-in and takes typed commands (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppConsole {
    /**
     * Printed at start and for any unknown command.
     */
    private static final String HELP = "commands: show | click <id or text> [n] | type <id> <text>"
            + " | pick <row> [list id] | pull [list id] [n] | scroll [list id] [n] | back | shot <file.png> | quit";

    public static void main(String[] args) {
        // Going through JUnitCore lets the Robolectric runner named in @RunWith set up the Android
        // environment the test needs.
        Result result = new JUnitCore().run(AppConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the run succeeded, so a calling script can tell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Driver app = Driver.start();
        System.out.println("server stand-in: " + System.getProperty("lspo.server") + "\n" + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String shown = "";
        while (!app.screens.isEmpty()) {
            String screen = app.show();
            // The latest toast is shown once.
            String toast = screen.contains("toast: ") ? screen.substring(screen.indexOf("toast: ")) : "";
            // If that part equals the one printed last time, it is cut out, so "toast: X" shown
            // after one command is not repeated after the next command that raises no new toast.
            System.out.print(toast.equals(shown) ? screen.replace(toast, "") : screen);
            shown = toast;
            // Counts down from the starting size so each pending intent is printed and removed
            // once.
            for (int n = app.outside.size(); n > 0; n--) {
                System.out.println("started outside the app: " + app.outside.remove(0).toUri(0));
            }
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            // A limit of 3 keeps spaces in typed text: "type editer a b" gives type, editer and "a
            // b".
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                // An empty line just redraws the screen.
                case "":
                case "show":
                    break;
                case "click":
                    app.click(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
                    break;
                case "type":
                    app.type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "pick":
                    app.pick(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null);
                    break;
                case "pull":
                    app.pull(w.length > 1 ? w[1] : null, w.length > 2 ? Integer.parseInt(w[2]) : 1);
                    break;
                case "scroll":
                    app.scroll(w.length > 1 ? w[1] : null, w.length > 2 ? Integer.parseInt(w[2]) : 1);
                    break;
                case "back":
                    app.back();
                    break;
                case "shot":
                    app.shot(w[1]);
                    System.out.println("saved " + w[1]);
                    break;
                default:
                    System.out.println(HELP);
                }
            } catch (Exception e) {
                // A bad argument, such as a count that is not a number or a missing id, or a
                // failed action prints the error. The app is then settled so the loop can go on.
                System.out.println("error: " + e);
                app.settle();
            }
        }
        System.out.println("(no screen left open: the app has closed)");
    }
}
