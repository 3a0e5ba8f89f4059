/*
 * Drives the app's crash handler under Robolectric and checks the error screen it opens. setUp
 * saves the default uncaught-exception handler in before and installs a SecurityManager under
 * which System.exit throws ExitTrapped, so each process exit becomes an exception the tests can
 * assert on; tearDown undoes both. handler() reinstalls CustomActivityOnCrash for this
 * application, and crash() feeds the resulting handler an IllegalStateException and returns the
 * intent it started for DefaultErrorActivity. The tests build that screen from the intent and
 * click its buttons. The third test instead installs its own handler first, to see where a failure
 * of the error screen itself goes.
 */
package com.solrito.common.crash;

import static com.jalrario.cdi.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.jalrario.cdi.home.activity.WelcomeActivity;
import com.solrito.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/**
 * The crash screen: an uncaught exception opens DefaultErrorActivity with its details, Restart and
 * Close. No path of the app throws on purpose, so the test hands the handler an exception itself.
 * The handler ends the crashed process with System.exit; the test catches that exit.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    /** System.exit of the crashed (or closed) process, stopped so the test's JVM lives on. */
    private static final class ExitTrapped extends SecurityException {
        ExitTrapped(int status) {
            super("exit " + status);
        }
    }

    /**
     * The default handler found when the test starts; handler() expects it to be one of
     * CustomActivityOnCrash's classes, and tearDown puts it back so the next test starts from the
     * same state.
     */
    private Thread.UncaughtExceptionHandler before;
    private Application app;

    @SuppressWarnings("removal")
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        before = Thread.getDefaultUncaughtExceptionHandler();
        // Both checkPermission overrides are empty, so every permission check passes, including
        // the one behind setSecurityManager(null) in tearDown; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown from inside System.exit, so it unwinds into whoever called exit (the
                // handler or a button click), where assertThrows catches it.
                throw new ExitTrapped(status);
            }
        });
    }

    @SuppressWarnings("removal")
    @After
    public void tearDown() {
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** The handler AppApplication installed, installed again for this test's application. */
    private Thread.UncaughtExceptionHandler handler() {
        // A prefix match on the class name accepts CustomActivityOnCrash itself as well as its
        // nested or anonymous classes, whose names start with the same name followed by $.
        assertTrue(before.getClass().getName().startsWith(CustomActivityOnCrash.class.getName()));
        // Cleared so that install runs with no earlier handler in place; the last test shows that
        // a handler present at install time is the one a failure of the error screen is passed on
        // to.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CustomActivityOnCrash.install(app);
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    private Intent crash() {
        Thread.UncaughtExceptionHandler handler = handler();
        // The handler ends with System.exit, so this call throws ExitTrapped, but the start of the
        // error screen is already recorded and is read next.
        assertThrows(ExitTrapped.class, () -> handler.uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom in test")));
        Intent intent = nextStarted();
        assertEquals(DefaultErrorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void crashShowsDetailsAndRestarts() {
        DefaultErrorActivity screen = Robolectric.buildActivity(DefaultErrorActivity.class, crash()).setup().get();
        screen.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        // The more-info click shows an AlertDialog whose message view holds the crash details, so
        // the exception's class and message must appear in that text.
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom in test"));

        Button restart = screen.findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        assertEquals(app.getString(R.string.customactivityoncrash_error_activity_restart_app), restart.getText().toString());
        // One click both starts WelcomeActivity and exits: the start is seen after the throw, and
        // isFinishing is true, so both happen before System.exit.
        assertThrows(ExitTrapped.class, restart::performClick);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutRestartActivityTheButtonCloses() {
        Intent intent = crash();
        // Cleared before the screen is built, so DefaultErrorActivity finds no restart activity
        // and labels the same button Close.
        CustomActivityOnCrash.getConfigFromIntent(intent).restartActivityClass = null;
        DefaultErrorActivity screen = Robolectric.buildActivity(DefaultErrorActivity.class, intent).setup().get();
        Button close = screen.findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        assertEquals(app.getString(R.string.customactivityoncrash_error_activity_close_app), close.getText().toString());
        assertThrows(ExitTrapped.class, close::performClick);
        // Close only finishes and exits: no activity is started.
        assertNull(nextStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void crashOfTheErrorScreenGoesToThePreviousHandler() {
        // A one-element array, because the lambda below cannot assign a local variable.
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn[0] = throwable);
        CustomActivityOnCrash.install(app);
        RuntimeException failure = new RuntimeException("error screen failed");
        // The top frame, in DefaultErrorActivity.onCreate, marks the failure as coming from the
        // error screen; the handler then passes it to the previous handler instead of opening the
        // screen again.
        failure.setStackTrace(new StackTraceElement[]{
                new StackTraceElement(DefaultErrorActivity.class.getName(), "onCreate", "DefaultErrorActivity.java", 1)});
        // No assertThrows here: the previous handler, the lambda, only records the failure, so
        // nothing calls System.exit.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), failure);
        assertSame(failure, passedOn[0]);
        assertNull(nextStarted());
    }
}
