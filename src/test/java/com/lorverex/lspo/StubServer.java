package com.lorverex.lspo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the server stand-in (stubs/server.py) once, on a free port of 127.0.0.1, and points the
 * app's server address setting (system property lspo.server) at it, unless that is set already.
 */
public class StubServer {
    /**
     * Synchronized, so callers at the same time launch at most one process. Later calls just
     * return the property that the first call set.
     */
    public static synchronized String start() throws Exception {
        String address = System.getProperty("lspo.server");
        if (address == null) {
            File root = new File(System.getProperty("lspo.root", "."));
            // Port 0 lets the script choose a free port. Its first stdout line must be "listening
            // <address>".
            Process p = new ProcessBuilder("python3", new File(root, "stubs/server.py").getPath(), "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = out.readLine();
            if (line == null || !line.startsWith("listening ")) {
                throw new IllegalStateException("stand-in did not start: " + line);
            }
            address = line.substring("listening ".length()).trim();
            // The process lives until the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            System.setProperty("lspo.server", address);
        }
        return address;
    }
}
