/*
 * Part of the start (stubs/host): the entry point of `stubs/start`. It runs one Session under
 * Robolectric (the app's host here) and exits with its outcome.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Launcher {

    /** Work done inside the session before the launcher activity starts (stand-ins, settings). */
    static final List<Runnable> SETUP = new ArrayList<>(Arrays.asList(
            // the diagnosis server (TCP), and the phone's device id
            host.server.DiagnosisServer::startForSession,
            // the update and pay HTTP stand-in, a version newer than the app's
            host.http.PayUpdateServer::startForSession,
            // the phone's Bluetooth on and two stand-in VCI boxes: one of the app's flavour, one of another
            host.vci.VciBox::startForSession
    ));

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
