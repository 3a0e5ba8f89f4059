/*
 * Runs the FTPClientUtils singleton against an embedded Apache FtpServer on the loopback address,
 * with one user whose home is a temporary folder. setUp starts the server, reads back the port it
 * bound, and gives the singleton a listener that appends each callback to events as a short
 * string. Each test calls init with that host, port and credentials, then uploads and compares
 * events and the files in home. tearDown clears the listener and stops the server, because the
 * singleton outlives the test.
 */
package com.solrito.serverservice.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrito.serverservice.listener.UploadLogListener;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** FTPClientUtils uploads files to an FTP server: here Apache FtpServer on 127.0.0.1 (no FTP host is in the app). */
public class FTPClientUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FtpServer server;
    private File home;
    private int port;
    /**
     * Synchronized because the callbacks may arrive on a thread other than the test's; the tests
     * read the list only after the upload call has returned.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        home = folder.newFolder("home");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, so the real port can only be read after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("vci");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission the server would refuse to store the uploaded files.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // The cast to DefaultFtpServer is needed because the FtpServer interface has no way to get
        // at its listeners.
        port = ((DefaultFtpServer) server).getListener("default").getPort();
        FTPClientUtils.getSingleInstance().setListener(new UploadLogListener() {
            @Override
            public void onConnectFTPSuccess() {
                events.add("connected");
            }

            @Override
            public void onUploadFailed(int code, String msg) {
                events.add("failed " + code);
            }

            @Override
            public void onUploadFinished() {
                events.add("finished");
            }
        });
    }

    @After
    public void tearDown() {
        // The singleton keeps its listener across tests, so it is cleared to stop later callbacks
        // from landing in this test's list.
        FTPClientUtils.getSingleInstance().setListener(null);
        server.stop();
    }

    private File log(String name, String text) throws Exception {
        // Written outside home, so home holds only what the uploads stored there.
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadsOneFileAndAList() throws Exception {
        FTPClientUtils ftp = FTPClientUtils.getSingleInstance();
        ftp.init("127.0.0.1", port, "vci", "secret");
        File day = log("2026-01-01log.txt", "line 1\nline 2\n");
        ftp.ftpUpload(day.getAbsolutePath(), "day.txt");
        // connected at the first attempt: no further attempt
        assertEquals(Arrays.asList("connected", "finished"), events);
        assertArrayEquals(Files.readAllBytes(day.toPath()), Files.readAllBytes(new File(home, "day.txt").toPath()));

        events.clear();
        // Each file of the list is stored as prefix, underscore, digits, underscore, own name, for
        // example dev_17_a.txt, as the pattern below checks.
        ftp.ftpUploadList(Arrays.asList(log("a.txt", "A"), log("b.txt", "B")), "dev");
        assertEquals(Arrays.asList("connected", "finished"), events);
        String[] names = home.list((dir, name) -> name.startsWith("dev_"));
        assertEquals(2, names.length);
        for (String name : names) {
            assertTrue(name, name.matches("dev_\\d+_[ab]\\.txt"));
        }
    }

    @Test
    public void wrongPasswordFailsToConnectAndUpload() throws Exception {
        FTPClientUtils ftp = FTPClientUtils.getSingleInstance();
        ftp.init("127.0.0.1", port, "vci", "wrong");
        ftp.ftpUploadList(Collections.singletonList(log("a.txt", "A")), "dev");
        // A refused login reports two failures, first code 1 and then code 0, and never
        // "connected".
        assertEquals(Arrays.asList("failed 1", "failed 0"), events);
        // Nothing reached the server's home folder.
        assertEquals(0, home.list().length);
    }
}
