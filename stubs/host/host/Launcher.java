/*
 * Part of the start (stubs/host): the entry point of `stubs/start`. It runs one Session under
 * Robolectric (the app's host here) and exits with its outcome.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.ArrayList;
import java.util.List;

public final class Launcher {

    /** Work done inside the session before the launcher activity starts (stand-ins, settings). */
    static final List<Runnable> SETUP = new ArrayList<>();

    private Launcher() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("session failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
