/*
 * Part of the stand-in for the diagnosis server (not available here): one connected app. Text is
 * GBK on the wire, as NettyTcpClient sends and ByteUtil.convertHexToUnicode reads it.
 */
package host.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Connection {

    static final Charset GBK = Charset.forName("GBK");

    private final Socket socket;
    private final OutputStream out;
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    Connection(Socket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    /** The client's IP address. */
    public String getAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    /** Sends a whole reply, e.g. "@01`02`11`OK|01021100", followed by "$". */
    public void send(String reply) {
        sendBytes((reply + "$").getBytes(GBK));
    }

    /** Sends raw bytes (binary frames). A closed connection drops them. */
    public void sendBytes(byte[] bytes) {
        synchronized (out) {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    /** Per-connection state of the handlers (e.g. the uuid stated on this connection). */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public boolean isOpen() {
        return !socket.isClosed();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
