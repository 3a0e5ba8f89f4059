/*
 * Tests WelcomeActivity's start sequence under Robolectric: the terms dialog on first launch, the
 * countdown that opens MainActivity after about 4 s, skip and back during it, the links to the
 * agreement and privacy pages, and the kxspirit flavour's guide pages. Time is moved on by idling
 * the main Looper for a fixed span, and nextStarted reads the next started activity intent, so a
 * null result shows that nothing was launched. isFirstLogin reads the same preference flag the
 * dialog's buttons write. One test drives LoadPageUtil directly to check how it reports a page it
 * cannot download or unpack.
 */
package com.jalrario.cdi.home.activity;

import static com.jalrario.cdi.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrario.cdi.R;
import com.jalrario.cdi.TestSupport;
import com.jalrario.cdi.js.util.LoadPageUtil;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.FileUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetPreferences();
    }

    private WelcomeActivity start() {
        // setup runs create, start and resume; idling the main Looper then runs whatever startup
        // posted, so the dialog or countdown state is ready to check.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing counts; otherwise
        // null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void tap(int id) {
        // Fails with a NullPointerException when no dialog is showing; the idle afterwards runs
        // the work the click posted.
        shownDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen: its bundled page is unzipped on a worker thread, then loaded on the main thread. */
    private WebView mainScreenPage(Intent main, String pageEnd) throws InterruptedException {
        WebView webView = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.webView);
        // Waits up to 5 s, since the page is unzipped on a worker thread before it is loaded.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 5000));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith(pageEnd));
        // The loaded URL is a file URI; turning it into a File and checking isFile proves the
        // unpacked page exists on disk.
        assertTrue(new File(URI.create(url)).isFile());
        return webView;
    }

    private boolean isFirstLogin() {
        // Defaults to true, so when the flag has never been written the app counts as first
        // launched.
        return SPUtils.getInstance(app.getPackageName()).getBoolean("isFirstLogin", true);
    }

    @Test
    public void acceptingTermsCountsDownToMainScreenWithPageAndBridge() throws Exception {
        WelcomeActivity welcome = start();
        assertNotNull(shownDialog());

        tap(R.id.dialog_confirm_textview);
        // Confirming writes the flag at once, but nothing is launched until the countdown ends.
        assertFalse(isFirstLogin());
        assertNull(nextStarted());
        // 4100 ms covers the 4 s countdown with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        WebView webView = mainScreenPage(main, "/index.html");
        // The page's bridge object is registered under the name "external".
        assertNotNull(shadowOf(webView).getJavascriptInterface("external"));

        // the device location goes to the app's own pages only
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<String> granted = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> granted.add(origin + " " + allow));
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> granted.add(origin + " " + allow));
        assertEquals(List.of("file:// true", "https://maps.example false"), granted);
    }

    @Test
    public void backDuringTheCountdownLeavesTheAppClosed() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.dialog_confirm_textview);

        // Back finishes the screen; after destroy the 4100 ms idle must not start the main screen.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNull(nextStarted());
    }

    @Test
    public void pageLoaderReportsWhatItCannotLoad() throws Exception {
        TestSupport.resetSingletons(LoadPageUtil.class);
        List<String> failures = new ArrayList<>();
        ICallback callback = new ICallback() {
            @Override
            public void onSuccess(Object t) {
                failures.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                failures.add("failed " + msg);
            }
        };
        // download only: the page of that address is not unpacked here
        LoadPageUtil.getSingleInstance().setContext(app).setCallback(callback).toLoadUrl(null, "http://127.0.0.1:9/pages/v2.zip");
        assertEquals(List.of("failed "), failures);

        // the bundled page cannot be unpacked (a file stands where its folder goes): reported once, not retried forever
        TestSupport.resetSingletons(LoadPageUtil.class);
        failures.clear();
        File web = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "web");
        FileUtil.deleteDirInFile(web);
        web.delete();
        // A plain file now stands where the unpacked web folder would go, so unpacking cannot
        // create it.
        assertTrue(web.createNewFile());
        try {
            WebView page = new WebView(app);
            LoadPageUtil.getSingleInstance().setContext(app).setCallback(callback).toLoadUrl(page, "");
            assertTrue(TestSupport.idleUntil(() -> !failures.isEmpty(), 5000));
            // Idles another 500 ms with a condition that never holds, giving a retry time to
            // report a second failure.
            TestSupport.idleUntil(() -> false, 500);
            assertEquals(List.of("failed 解压数据包失败"), failures);
            // Nothing was loaded into the WebView after the failure.
            assertNull(shadowOf(page).getLastLoadedUrl());
        } finally {
            // Removes the blocking file so later tests can unpack the page again.
            web.delete();
        }
    }

    @Test
    public void decliningTermsClosesAndAsksAgainNextTime() {
        WelcomeActivity welcome = start();
        tap(R.id.dialog_cancel_textview);

        assertTrue(welcome.isFinishing());
        // Declining leaves the flag unwritten, so the next start shows the terms again.
        assertTrue(isFirstLogin());
        assertNull(nextStarted());
    }

    @Test
    public void secondStartSkipsTermsAndCountsDown() {
        // With the flag already false no dialog appears, skip is visible and the countdown runs on
        // its own.
        SPUtils.getInstance(app.getPackageName()).put("isFirstLogin", false);
        WelcomeActivity welcome = start();

        assertNull(shownDialog());
        TextView skip = welcome.findViewById(R.id.skipTv);
        assertEquals(View.VISIBLE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void skipEntersMainScreenAtOnce() {
        WelcomeActivity welcome = start();
        tap(R.id.dialog_confirm_textview);

        welcome.findViewById(R.id.skipTv).performClick();
        // Skip starts the main screen at once; the idle that follows shows that the countdown does
        // not start it again.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // the cancelled countdown does not start the main screen a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNull(nextStarted());
    }

    @Test
    public void termsLinksOpenAgreementAndPrivacyPolicy() {
        start();
        TextView content = shownDialog().findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The terms text carries two links: the first opens the agreement, the second the privacy
        // policy.
        assertEquals(2, links.length);

        links[0].onClick(content);
        Intent terms = nextStarted();
        // isTerm true makes PrivacyPolicyActivity load service.html.
        assertTrue(terms.getBooleanExtra("isTerm", false));
        PrivacyPolicyActivity agreement = Robolectric.buildActivity(PrivacyPolicyActivity.class, terms).setup().get();
        WebView page = agreement.findViewById(R.id.privacyWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/service.html"));

        links[1].onClick(content);
        Intent privacy = nextStarted();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy link opens the same activity with isTerm false.
        assertFalse(privacy.getBooleanExtra("isTerm", false));
        // the terms stay unanswered until a button is tapped
        assertNotNull(shownDialog());
    }

    @Test
    public void kxspiritShowsGuidePagesThenTermsOnTheLastPageThenItsOwnPage() throws Exception {
        Service.init(app, "kxspirit");
        // a fresh process: the page loader keeps the previous test's page paths in its singleton
        TestSupport.resetSingletons(LoadPageUtil.class);
        WelcomeActivity welcome = start();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        View enter = welcome.findViewById(R.id.enterHomeTv);

        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.bgImg).getVisibility());
        assertNull(shownDialog());
        // autoplay moves to the second (last) guide page after 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After 2100 ms the pager has moved to index 1 and the enter button is shown.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, enter.getVisibility());

        tap(R.id.dialog_confirm_textview);
        // On this flavour accepting the terms starts no countdown: after 4100 ms nothing was
        // launched, and only enterHomeTv opens the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNull(nextStarted());
        enter.performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the flavour's own bundled page (kx_spirit.zip)
        mainScreenPage(main, "/2024072310/index.html");
    }
}
