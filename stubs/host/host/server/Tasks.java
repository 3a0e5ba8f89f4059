/*
 * Part of the stand-in for the diagnosis server (not available here): the vehicle data (task) commands.
 * It answers from TaskData: a box's task, a task's versions, its zip (binary frames), the SK of its CDB
 * file, task and type names, the task ids a vehicle was identified with, and the X003/X005 system menus.
 * Replies and codes follow what MainViewModel's deal*Res handlers and ServerResultInfo read; every
 * command needs a logged-in device (code ending 11 otherwise).
 */
package host.server;

import static host.server.CommandHandler.nok;
import static host.server.CommandHandler.ok;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tasks {

    /** The zip is sent in pieces of this size, a moment apart, as a download arrives. */
    private static final int PIECE = 512;
    private static final long PIECE_PAUSE_MS = 20;

    private final TaskData data;
    private Accounts accounts;
    /** The task ids last recorded per account (by phone). */
    private final Map<String, List<String>> recorded = new HashMap<>();

    public Tasks(TaskData data) {
        this.data = data;
    }

    void install(DiagnosisServer server) {
        accounts = server.getAccounts();
        server.register("07`52", this::taskBySerial);
        server.register("08`21", this::versionCount);
        server.register("08`22", this::versions);
        server.register("08`01", this::zip);
        server.register("05`01", this::sk);
        server.register("08`41", this::taskName);
        server.register("08`42", this::typeName);
        server.register("08`02", this::recordTaskIds);
        server.register("12`14", this::menuCount);
        server.register("12`15", this::menuNames);
        server.register("12`13", this::menuContent);
    }

    /** @01`07`52`serial: the task of the box (by its product code). */
    private String taskBySerial(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01075211");
        }
        String serial = request.getParams();
        if (serial.length() != 12 && serial.length() != 14) {
            return nok("01075212");
        }
        TaskData.Task task = data.bySerial(serial);
        return task == null ? nok("01075213") : ok("01075200", task.taskId);
    }

    /** @01`08`21`taskId: how many versions the task has (0 for a task not served). */
    private String versionCount(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01082111");
        }
        String taskId = request.getParams();
        if (taskId.length() != 8) {
            return nok("01082112");
        }
        return ok("01082100", data.get(taskId) == null ? "0" : "1");
    }

    /** @01`08`22`taskId|index|size: the versions from index (one is served per task). */
    private String versions(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01082211");
        }
        String[] fields = request.getFields();
        if (fields.length != 3) {
            return nok("01082212");
        }
        if (fields[0].length() != 8) {
            return nok("01082213");
        }
        if (!isNumber(fields[1])) {
            return nok("01082214");
        }
        if (!isNumber(fields[2])) {
            return nok("01082215");
        }
        TaskData.Task task = data.get(fields[0]);
        int index = Integer.parseInt(fields[1]);
        if (task == null || index != 0 || Integer.parseInt(fields[2]) < 1) {
            return nok("01082216");
        }
        return ok("01082200", task.version);
    }

    /** @01`08`01`taskId|version: the task's zip as binary frames (a text NOK reply on error). */
    private String zip(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01080111");
        }
        String[] fields = request.getFields();
        if (fields.length != 2) {
            return nok("01080112");
        }
        if (fields[0].length() != 8) {
            return nok("01080113");
        }
        TaskData.Task task = data.get(fields[0]);
        if (task == null) {
            return nok("01080115");
        }
        if (!task.version.equals(fields[1])) {
            return nok("01080114");
        }
        byte[] frame = TaskData.frame(task.zip);
        for (int i = 0; i < frame.length; i += PIECE) {
            connection.sendBytes(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE)));
            if (i + PIECE < frame.length) {
                pause();
            }
        }
        return null;
    }

    /** @01`05`01`0|decryptType|seed: the SK (key) of the CDB file with this key seed. */
    private String sk(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01050111");
        }
        String[] fields = request.getFields();
        if (fields.length != 3) {
            return nok("01050112");
        }
        TaskData.Task task = data.bySeed(fields[2]);
        if (task == null || task.key == null || !"1".equals(fields[1])) {
            return nok("01050113");
        }
        return ok("01050100", task.key);
    }

    /** @01`08`41`taskId: the task's name. */
    private String taskName(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01084111");
        }
        TaskData.Task task = data.get(request.getParams());
        return task == null ? nok("01084113") : ok("01084100", task.name);
    }

    /** @01`08`42`type: the name of a task type (the unsigned type byte in decimal). */
    private String typeName(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01084211");
        }
        if (!isNumber(request.getParams())) {
            return nok("01084212");
        }
        String name = data.typeName(Integer.parseInt(request.getParams()));
        return name == null ? nok("01084213") : ok("01084200", name);
    }

    /**
     * @01`08`02`id|id...: records the task ids the vehicle was identified with for the account of
     * the bound box: 01080203 the first time, 01080201 when they changed, 01080202 when the same.
     */
    private synchronized String recordTaskIds(Connection connection, Request request) {
        Accounts.Account account = accounts.loggedIn(connection);
        if (account == null) {
            return nok("01080211");
        }
        if (account.getSerial().isEmpty()) {
            return nok("01080213");
        }
        List<String> ids = Arrays.asList(request.getFields());
        List<String> before = recorded.put(account.getPhone(), ids);
        if (before == null) {
            return ok("01080203");
        }
        return ok(before.equals(ids) ? "01080202" : "01080201");
    }

    /** @01`12`14`product|language: how many system menus the product has. */
    private String menuCount(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01121411");
        }
        String[] fields = request.getFields();
        if (fields.length != 2 || !data.hasMenus(fields[0])) {
            return nok("01121412");
        }
        return ok("01121400", String.valueOf(data.menuNames().size()));
    }

    /** @01`12`15`product|language|start|count: the menu names. */
    private String menuNames(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01121511");
        }
        String[] fields = request.getFields();
        if (fields.length != 4 || !data.hasMenus(fields[0]) || !isNumber(fields[2]) || !isNumber(fields[3])) {
            return nok("01121512");
        }
        List<String> names = data.menuNames();
        int start = Math.min(Integer.parseInt(fields[2]), names.size());
        int end = Math.min(start + Integer.parseInt(fields[3]), names.size());
        return ok("01121500", names.subList(start, end).toArray(new String[0]));
    }

    /** @01`12`13`product|language|name: a menu (MenuInfo JSON). */
    private String menuContent(Connection connection, Request request) {
        if (accounts.loggedIn(connection) == null) {
            return nok("01121311");
        }
        String[] fields = request.getFields();
        String menu = fields.length == 3 && data.hasMenus(fields[0]) ? data.menu(fields[2]) : null;
        return menu == null ? nok("01121312") : ok("01121300", menu);
    }

    private static boolean isNumber(String text) {
        return !text.isEmpty() && text.chars().allMatch(Character::isDigit) && text.length() < 9;
    }

    private static void pause() {
        try {
            Thread.sleep(PIECE_PAUSE_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
