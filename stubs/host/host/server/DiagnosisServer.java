/*
 * Stand-in for the app's diagnosis server (not available here): a TCP server on 127.0.0.1 that
 * speaks the app's text protocol. Requests are GBK text "@01`gg`cc`f1|f2..." each ended by "$";
 * each is handed to the CommandHandler registered for its "gg`cc" key, whose reply is sent back
 * as "@01`gg`cc`<reply>$". This class is the connection plumbing only; the state lives in the
 * handler classes (Accounts for accounts and devices).
 */
package host.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiagnosisServer {

    /** Sends nothing: the app ignores the heartbeat's echo. */
    private static final CommandHandler NO_REPLY = (connection, request) -> null;

    private final int port;
    private final Map<String, CommandHandler> handlers = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Accounts accounts = new Accounts();
    private final Logs logs = new Logs(accounts);
    private ServerSocket serverSocket;

    /** port 0 takes a free one (see getPort after start). */
    public DiagnosisServer(int port) {
        this.port = port;
        // heartbeat "@01`03`11`": any reply containing it is dropped by the app
        register("03`11", NO_REPLY);
        accounts.install(this);
        // log uploads (BLE, MCU, CFG, CDB, menu, location) kept without a reply, their MD5, head images
        logs.install(this);
        // vehicle data (task) files, their keys and the X003/X005 system menus, from stubs/host/tasks
        new Tasks(TaskData.load()).install(this);
        // the VCI box's firmware and configuration table versions and zips, from stubs/host/firmware
        Firmware.load().install(this);
        new RemoteSessions().install(this);
    }

    /**
     * The start's part: runs a server for the session, points the app at it and gives the
     * simulated phone the device id that the app declares to the server.
     */
    public static DiagnosisServer startForSession() {
        DiagnosisServer server = new DiagnosisServer(0);
        try {
            server.start();
        } catch (IOException e) {
            System.out.println("diagnosis server not started: " + e);
            return server;
        }
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.solrito.common.utils.SPUtils.getInstance().put(com.jalrario.cdi.home.activity.MainActivity.SERVER_HOST, "127.0.0.1");
        com.solrito.common.utils.SPUtils.getInstance().put(com.jalrario.cdi.home.activity.MainActivity.SERVER_PORT, server.getPort());
        System.out.println("diagnosis server: 127.0.0.1:" + server.getPort());
        return server;
    }

    /** Handles requests "@01`" + key + "`..."; key is "gg`cc", e.g. "02`11". Replaces an earlier one. */
    public void register(String key, CommandHandler handler) {
        handlers.put(key, handler);
    }

    public Accounts getAccounts() {
        return accounts;
    }

    public Logs getLogs() {
        return logs;
    }

    /** The last SMS code generated for phone (also printed), or null. */
    public String getLastSmsCode(String phone) {
        return accounts.getLastSmsCode(phone);
    }

    /** The connected apps. */
    public List<Connection> getConnections() {
        return new ArrayList<>(connections);
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = socket;
        Thread acceptor = new Thread(() -> accept(socket), "DiagnosisServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The bound port (the chosen one when constructed with 0); -1 before start. */
    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every connection. */
    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        for (Connection connection : connections) {
            connection.close();
        }
        connections.clear();
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                client.setTcpNoDelay(true);
                Connection connection = new Connection(client);
                connections.add(connection);
                Thread reader = new Thread(() -> read(client, connection), "DiagnosisServer-" + client.getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads requests up to each "$" ("$" is one byte in GBK and never part of a double-byte character). */
    private void read(Socket client, Connection connection) {
        try (InputStream in = client.getInputStream()) {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                for (int i = 0; i < n; i++) {
                    if (buffer[i] == '$') {
                        String text = new String(pending.toByteArray(), Connection.GBK);
                        pending.reset();
                        if (!text.isEmpty()) {
                            dispatch(connection, text);
                        }
                    } else {
                        pending.write(buffer[i]);
                    }
                }
            }
        } catch (IOException e) {
            // connection lost
        } finally {
            connection.close();
            connections.remove(connection);
        }
    }

    private void dispatch(Connection connection, String text) {
        Request request = Request.parse(text);
        CommandHandler handler = request == null ? null : handlers.get(request.getKey());
        if (handler == null) {
            System.out.println("diagnosis server: no handler for " + text);
            return;
        }
        String reply;
        try {
            reply = handler.handle(connection, request);
        } catch (RuntimeException e) {
            System.out.println("diagnosis server: " + text + " failed: " + e);
            return;
        }
        if (reply != null) {
            connection.send(request.getHeader() + reply);
        }
    }
}
