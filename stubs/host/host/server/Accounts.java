/*
 * Part of the stand-in for the diagnosis server (not available here): accounts by phone, the SMS
 * codes it generates, which account each device (the uuid of the statement "@01`02`01`") is
 * logged in as, and the VCI serial each account has bound. Replies and codes follow what
 * MainViewModel's deal*Res handlers and ServerResultInfo read.
 */
package host.server;

import static host.server.CommandHandler.nok;
import static host.server.CommandHandler.ok;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Accounts {

    /** Connection attributes: the uuid stated on it, and the phones whose SMS code it verified. */
    private static final String UUID = "accounts.uuid";
    private static final String VERIFIED = "accounts.verified";

    /** One account; its fields in reply order are those DataParseUtil.getUserInfoByRes reads. */
    public static final class Account {
        final String id;
        final String phone;
        final String type;
        final String stamp;
        String uuid;
        String ip;
        String serial = "";

        Account(String id, String phone, String type, String stamp) {
            this.id = id;
            this.phone = phone;
            this.type = type;
            this.stamp = stamp;
        }

        public String getPhone() {
            return phone;
        }

        public String getSerial() {
            return serial;
        }

        /** ID|ip|uuid|phone|pass|serial|type|state|reason|deadline|stamp|msg_type|message */
        String[] fields() {
            return new String[]{id, ip, uuid, phone, "", serial, type, "", "", "", stamp, "", ""};
        }
    }

    /** By phone. */
    private final Map<String, Account> accounts = new HashMap<>();
    /** uuid of a device -> phone it is logged in as (kept across connections, ended by logout). */
    private final Map<String, String> deviceLogins = new HashMap<>();
    /** The code last sent to each phone; it stays valid until the next one is sent. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new SecureRandom();
    private int nextId = 1;

    void install(DiagnosisServer server) {
        server.register("02`01", this::statement);
        server.register("02`11", this::sendCode);
        server.register("02`12", this::verifyCode);
        server.register("02`13", this::register);
        server.register("02`14", this::login);
        server.register("02`15", this::logout);
        server.register("02`16", this::logoff);
        server.register("02`21", this::queryUser);
        server.register("02`22", this::checkVci);
        server.register("02`41", this::bindVci);
        server.register("02`44", this::unbindVci);
    }

    public synchronized String getLastSmsCode(String phone) {
        return codes.get(phone);
    }

    /** The account the device of this connection is logged in as, or null. */
    public synchronized Account loggedIn(Connection connection) {
        String phone = deviceLogins.get(uuidOf(connection));
        return phone == null ? null : accounts.get(phone);
    }

    /** @01`02`01`uuid|Mobile|Android|buildType|appVersion|mode: whether this device is logged in. */
    private synchronized String statement(Connection connection, Request request) {
        String[] fields = request.getFields();
        if (fields.length < 6) {
            return nok("01020111");
        }
        if (fields[0].isEmpty()) {
            return nok("01020112");
        }
        connection.setAttribute(UUID, fields[0]);
        return ok(deviceLogins.containsKey(fields[0]) ? "01020101" : "01020100");
    }

    /** @01`02`11`phone: generates and "sends" (prints) a code. */
    private synchronized String sendCode(Connection connection, Request request) {
        String phone = request.getParams();
        int error = checkPhone(phone);
        if (error != 0) {
            return nok("010211" + (10 + error));
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("sms code for " + phone + ": " + code);
        return ok("01021100");
    }

    /** @01`02`12`phone|code: the right code marks the phone verified on this connection. */
    private synchronized String verifyCode(Connection connection, Request request) {
        String[] fields = request.getFields();
        if (fields.length != 2) {
            return nok("01021211");
        }
        int error = checkPhone(fields[0]);
        if (error != 0) {
            return nok("010212" + (11 + error));
        }
        String code = fields[1];
        if (code.length() != 6) {
            return nok("01021215");
        }
        if (!code.equals(codes.get(fields[0]))) {
            return nok("01021216");
        }
        verified(connection).add(fields[0]);
        return ok("01021200");
    }

    /** @01`02`13`phone|type: creates the account of a phone verified on this connection. */
    private synchronized String register(Connection connection, Request request) {
        String[] fields = request.getFields();
        if (fields.length != 2) {
            return nok("01021311");
        }
        String phone = fields[0];
        int error = checkPhone(phone);
        if (error != 0) {
            return nok("010213" + (11 + error));
        }
        if (fields[1].length() != 1) {
            return nok("01021315");
        }
        if (!Character.isDigit(fields[1].charAt(0))) {
            return nok("01021316");
        }
        if (!verified(connection).contains(phone)) {
            return nok("01021322");
        }
        if (accounts.containsKey(phone)) {
            return nok("01021323");
        }
        Account account = new Account(String.valueOf(nextId++), phone, fields[1],
                String.valueOf(System.currentTimeMillis() / 1000));
        account.uuid = uuidOf(connection);
        account.ip = connection.getAddress();
        accounts.put(phone, account);
        return ok("01021300");
    }

    /**
     * @01`02`14`phone: logs this device in, for a phone verified on this connection or the one the
     * device is already logged in as (01021401, which the app takes as success too).
     */
    private synchronized String login(Connection connection, Request request) {
        String phone = request.getParams();
        int error = checkPhone(phone);
        if (error != 0) {
            return nok("010214" + (11 + error));
        }
        Account account = accounts.get(phone);
        if (account == null) {
            return nok("01021415");
        }
        String uuid = uuidOf(connection);
        boolean already = phone.equals(deviceLogins.get(uuid));
        if (uuid.isEmpty() || !already && !verified(connection).contains(phone)) {
            return nok("01021419");
        }
        verified(connection).remove(phone);
        deviceLogins.put(uuid, phone);
        account.uuid = uuid;
        account.ip = connection.getAddress();
        return ok(already ? "01021401" : "01021400");
    }

    /** @01`02`15`: logs this device out. */
    private synchronized String logout(Connection connection, Request request) {
        if (loggedIn(connection) == null) {
            return nok("01021511");
        }
        deviceLogins.remove(uuidOf(connection));
        return ok("01021500");
    }

    /** @01`02`16`: deletes the logged-in account; its SMS code must have been verified since login. */
    private synchronized String logoff(Connection connection, Request request) {
        Account account = loggedIn(connection);
        if (account == null) {
            return nok("01021611");
        }
        if (!verified(connection).remove(account.phone)) {
            return nok("01021612");
        }
        accounts.remove(account.phone);
        deviceLogins.values().removeIf(account.phone::equals);
        return ok("01021600");
    }

    /** @01`02`21`: the account this device is logged in as. */
    private synchronized String queryUser(Connection connection, Request request) {
        Account account = loggedIn(connection);
        if (account == null) {
            return nok("01022111");
        }
        return ok("01022100", account.fields());
    }

    /** @01`02`22`serial: the other account the serial is bound to (01022200), or 01022201 if none. */
    private synchronized String checkVci(Connection connection, Request request) {
        String serial = request.getParams();
        if (!isSerial(serial)) {
            return nok("01022211");
        }
        Account owner = ownerOf(serial);
        if (owner != null && owner != loggedIn(connection)) {
            return ok("01022200", owner.fields());
        }
        return ok("01022201");
    }

    /** @01`02`41`serial: binds the serial to the logged-in account (replacing its earlier one). */
    private synchronized String bindVci(Connection connection, Request request) {
        Account account = loggedIn(connection);
        if (account == null) {
            return nok("01024111");
        }
        String serial = request.getParams();
        if (!isSerial(serial)) {
            return nok("01024112");
        }
        Account owner = ownerOf(serial);
        if (owner != null && owner != account) {
            return nok("01024113");
        }
        account.serial = serial;
        return ok("01024100");
    }

    /** @01`02`44`: unbinds the logged-in account's serial. */
    private synchronized String unbindVci(Connection connection, Request request) {
        Account account = loggedIn(connection);
        if (account == null) {
            return nok("01024411");
        }
        if (account.serial.isEmpty()) {
            return nok("01024412");
        }
        account.serial = "";
        return ok("01024400");
    }

    private Account ownerOf(String serial) {
        for (Account account : accounts.values()) {
            if (serial.equals(account.serial)) {
                return account;
            }
        }
        return null;
    }

    /** 0 for a mobile number (11 digits, first 1), else 1 length, 2 first digit, 3 not digits. */
    private static int checkPhone(String phone) {
        if (phone.length() != 11) {
            return 1;
        }
        if (phone.charAt(0) != '1') {
            return 2;
        }
        for (int i = 0; i < phone.length(); i++) {
            if (!Character.isDigit(phone.charAt(i))) {
                return 3;
            }
        }
        return 0;
    }

    /** A VCI serial has 12 or 14 characters, as the box's BLE name without "_BLE" (BleOptController.checkScanDev). */
    private static boolean isSerial(String serial) {
        return serial.length() == 12 || serial.length() == 14;
    }

    private static String uuidOf(Connection connection) {
        Object uuid = connection.getAttribute(UUID);
        return uuid == null ? "" : (String) uuid;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> verified(Connection connection) {
        Object set = connection.getAttribute(VERIFIED);
        if (set == null) {
            set = new HashSet<String>();
            connection.setAttribute(VERIFIED, set);
        }
        return (Set<String>) set;
    }
}
