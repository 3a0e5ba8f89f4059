/*
 * Part of the stand-in for the diagnosis server (not available here): keeps the logs the app
 * uploads (@01`03`61` to 67`, sent without waiting for a reply), answers the MD5 of a kept log
 * (@01`10`99`) and keeps a head image per account (@01`02`25`). Replies follow what
 * MainViewModel's dealGetLogMd5 / dealGetHeadImgMd5 and ServerResultInfo read.
 */
package host.server;

import static host.server.CommandHandler.nok;
import static host.server.CommandHandler.ok;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Logs {

    private static final String[] KINDS = {"61", "62", "63", "64", "65", "66", "67"};

    private final Accounts accounts;
    /** Log kind ("61" BLE sent ... "67" map points) -> the uploads in the order they came. */
    private final Map<String, List<String>> logs = new HashMap<>();
    /** Account phone -> its head image as uploaded. */
    private final Map<String, String> headImages = new HashMap<>();

    Logs(Accounts accounts) {
        this.accounts = accounts;
    }

    void install(DiagnosisServer server) {
        for (String kind : KINDS) {
            // no reply: one would reset the app's pending request
            server.register("03`" + kind, (connection, request) -> {
                keep(kind, request.getParams());
                return null;
            });
        }
        server.register("10`99", this::logMd5);
        server.register("02`25", this::headImage);
    }

    private synchronized void keep(String kind, String log) {
        logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(log);
        System.out.println("diagnosis server: log " + kind + ": " + log);
    }

    /** The uploads of one kind ("61" ... "67") kept so far. */
    public synchronized List<String> get(String kind) {
        return new ArrayList<>(logs.getOrDefault(kind, new ArrayList<>()));
    }

    /** @01`10`99`kind: MD5 of that kind's uploads, one a line; 01109911 when none came. */
    private synchronized String logMd5(Connection connection, Request request) {
        String kind = request.getParams();
        if (kind.isEmpty()) {
            return nok("01109912");
        }
        List<String> kept = logs.get(kind);
        if (kept == null) {
            return nok("01109911");
        }
        return ok("01109900", md5(String.join("\n", kept)));
    }

    /** @01`02`25`image: keeps the logged-in account's head image and answers its MD5. */
    private synchronized String headImage(Connection connection, Request request) {
        String image = request.getParams();
        if (image.isEmpty()) {
            return nok("01022512");
        }
        Accounts.Account account = accounts.loggedIn(connection);
        if (account == null) {
            // no account to keep the file under
            return nok("01022511");
        }
        headImages.put(account.getPhone(), image);
        return ok("01022500", md5(image));
    }

    /** The head image kept for the account of phone, or null. */
    public synchronized String getHeadImage(String phone) {
        return headImages.get(phone);
    }

    /** 32 lowercase hex digits of the UTF-8 text, as DeviceUtil.toMD5 gives them. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
