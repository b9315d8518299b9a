package in.eltedor.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (mvn test-compile exec:exec@start): runs StartScreen, which starts the backend
 * stand-in, launches the app's LAUNCHER activity under Robolectric, prints its texts and draws it.
 */
public final class StartApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.out.println("StartApp: " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
