package in.eltedor;

import android.content.Context;

import in.eltedor.common.util.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the backend stand-in (stubs/server) once per JVM in a JVM of its own on a loopback port,
 * and points the app at it through its server_dynamic_host setting. The pom hands the stand-in's
 * classpath and native library directory in as system properties.
 */
public final class StubServerProcess {

    private static String baseUrl;

    private StubServerProcess() {
    }

    /**
     * Synchronized, so parallel callers share one start. A failed start leaves baseUrl null, and
     * the next call tries again.
     */
    public static synchronized String baseUrl() throws Exception {
        if (baseUrl == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "-cp", System.getProperty("stub.server.classpath"),
                    "-Djava.library.path=" + System.getProperty("stub.server.libpath"),
                    "in.eltedor.stubserver.StubServer", "0", System.getProperty("stub.server.seed"))
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            if (line == null || !line.startsWith("STUB-SERVER-PORT ")) {
                throw new IllegalStateException("stub server did not start: " + line);
            }
            // For example, a first line ending in 40123 gives a loopback base URL on port 40123,
            // with a trailing slash.
            baseUrl = "http://127.0.0.1:" + line.substring("STUB-SERVER-PORT ".length()).trim() + "/";
        }
        return baseUrl;
    }

    /** Sets the app's server_dynamic_host setting to the stand-in, through the app's own session. */
    public static void pointAppAt(Context context) throws Exception {
        UserSession.getInstance().setServerHost(context, baseUrl());
    }
}
