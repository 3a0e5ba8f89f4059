/*
 * Part of the start (stubs/host): the host's part of running the app under Robolectric, and no more.
 * It launches the manifest's launcher activity, starts the activities and services the app asks for,
 * prints what the screen shows, and, standing where the H5 page would, reads bridge calls from standard input.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class Session {

    private static final String EOF = "\u0000eof";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStartId = 0;
    private String lastScreen = "";
    private int printedScripts = 0;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Runnable setup : Launcher.SETUP) {
            setup.run();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("start: " + launch.getComponent().getClassName());
        open(launch);

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    input.put(line);
                }
            } catch (Exception ignored) {
            }
            input.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        long last = System.currentTimeMillis();
        while (!stack.isEmpty()) {
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            long now = System.currentTimeMillis();
            // the app's clock follows the wall clock while the session runs
            runLooper(now - last);
            last = now;
            if (line == null) {
                continue;
            }
            if (line.equals(EOF) || line.trim().equals("quit")) {
                break;
            }
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line.trim());
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            runLooper(0);
            last = System.currentTimeMillis();
        }
        System.out.println("end");
    }

    private void command(String line) throws Exception {
        List<String> words = Args.split(line);
        String name = words.get(0);
        switch (name) {
            case "wait":
                // lets that much time pass for the app and for the stand-ins' threads alike
                long end = System.currentTimeMillis() + Long.parseLong(words.get(1));
                for (long prev = System.currentTimeMillis(), now = prev; now < end; prev = now) {
                    Thread.sleep(20);
                    now = System.currentTimeMillis();
                    runLooper(now - prev);
                }
                return;
            case "tap":
                View view = findView(words.get(1));
                if (view == null) {
                    System.out.println("no view " + words.get(1) + " on screen");
                } else {
                    view.performClick();
                }
                return;
            case "link":
                clickLink(words.get(1));
                return;
            case "crash":
                crash();
                return;
            case "back":
                top().onBackPressed();
                return;
            case "screen":
                lastScreen = "";
                return;
            case "network":
                network(!"off".equals(words.get(1)));
                return;
            case "bluetooth":
                // the phone's Bluetooth: the system's state broadcast reaches the app; off drops the box's link
                host.vci.VciBox.phoneBluetooth(!"off".equals(words.get(1)));
                return;
            default:
                callBridge(name, words.subList(1, words.size()));
        }
    }

    /**
     * A fault in the app's code: an uncaught exception on one of its threads. The app's crash
     * handler opens its error screen (in a process of its own) and ends the app's process: here
     * that ending closes the app's screens, and the session goes on with the error screen.
     */
    @SuppressWarnings("removal")
    private void crash() throws InterruptedException {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the app's process ends (" + status + ")");
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("a fault in the app (from the start's crash command)");
            }, "app-worker");
            thread.start();
            thread.join();
        } finally {
            System.setSecurityManager(null);
        }
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    /** Calls a method of the object the app registered as "external", as the H5 page would. */
    private void callBridge(String name, List<String> args) throws Exception {
        WebView webView = find(top().getWindow().getDecorView(), WebView.class);
        Object external = webView == null ? null : shadowOf(webView).getJavascriptInterface("external");
        if (external == null) {
            System.out.println("no bridge \"external\" on this screen");
            return;
        }
        for (Method method : external.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Object result = method.invoke(external, args.toArray());
                if (method.getReturnType() != void.class) {
                    System.out.println("=> " + result);
                }
                return;
            }
        }
        System.out.println("no bridge method " + name + " with " + args.size() + " argument(s)");
    }

    /** Switches the phone's network off or on (Wi-Fi), and the system tells the apps (CONNECTIVITY_ACTION). */
    private void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void runLooper(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        long step = Math.max(millis, 0);
        while (step > 0) {
            long slice = Math.min(step, 100);
            looper.idleFor(Duration.ofMillis(slice));
            step -= slice;
        }
        followActivities();
        print();
    }

    /** Does what the system does with started and finished activities and started services. */
    private void followActivities() {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                changed = true;
            } else if (next != null) {
                // no activity of this app: another app's screen (browser, home) would open
                System.out.println("opens: " + next.getAction() + (next.getData() != null ? " " + next.getData() : "")
                        + (next.getCategories() != null ? " " + next.getCategories() : ""));
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("no activity " + intent.getComponent());
        }
    }

    /** Creates the service on its first start, then hands it each start command. */
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        String name = intent.getComponent().getClassName();
        try {
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                controller = Robolectric.buildService(cls, intent).create();
                services.put(name, controller);
            } else {
                controller.withIntent(intent);
            }
            controller.startCommand(0, ++serviceStartId);
        } catch (ClassNotFoundException e) {
            System.out.println("no service " + intent.getComponent());
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View findView(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view != null ? view : activity.findViewById(id);
    }

    private void clickLink(String word) {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        for (TextView textView : all(root, TextView.class)) {
            if (textView.getText() instanceof Spanned) {
                Spanned text = (Spanned) textView.getText();
                for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    String linkText = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                    if (linkText.contains(word)) {
                        span.onClick(textView);
                        return;
                    }
                }
            }
        }
        System.out.println("no link with \"" + word + "\" on screen");
    }

    /** Prints the screen when it changed, then each new JavaScript call to the page. */
    private void print() {
        if (stack.isEmpty()) {
            return;
        }
        String screen = Screen.describe(top(), dialog());
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.print(screen);
        }
        synchronized (RecordingWebViewShadow.SCRIPTS) {
            List<String> scripts = RecordingWebViewShadow.SCRIPTS;
            for (; printedScripts < scripts.size(); printedScripts++) {
                System.out.println("js: " + scripts.get(printedScripts));
            }
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
