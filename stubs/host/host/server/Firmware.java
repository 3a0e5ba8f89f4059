/*
 * Part of the stand-in for the diagnosis server (not available here): the VCI box's firmware (MCU)
 * and configuration table (CFG) commands. At start it reads the plain hex files of stubs/host/firmware
 * (see the README there): per kind, how many versions there are (@01`07`21` / 41`), the versions from
 * an index (@01`07`22` / 42`) and the newest one's zip as binary frames (@01`07`01` / 02`). Replies
 * and codes follow what MainViewModel's dealGetVerNumRes / dealGetVerRes / dealGetVerZipRes and
 * ServerResultInfo read; every command needs a logged-in device (code ending 11 otherwise).
 */
package host.server;

import static host.server.CommandHandler.nok;
import static host.server.CommandHandler.ok;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Firmware {

    /** The folder of the firmware data, relative to the project (the start's and the tests' working directory). */
    static final String DIR = "stubs/host/firmware";

    /** One kind (mcu or cfg): its versions, oldest first, and the newest one's zip (null without versions). */
    private static final class Kind {
        final List<String> versions = new ArrayList<>();
        byte[] zip;
    }

    private final Kind mcu;
    private final Kind cfg;
    private Accounts accounts;

    private Firmware(Kind mcu, Kind cfg) {
        this.mcu = mcu;
        this.cfg = cfg;
    }

    /** Reads the firmware data folder; a missing folder serves no versions. */
    public static Firmware load() {
        return new Firmware(read("mcu"), read("cfg"));
    }

    void install(DiagnosisServer server) {
        accounts = server.getAccounts();
        install(server, mcu, "21", "22", "01");
        install(server, cfg, "41", "42", "02");
    }

    private void install(DiagnosisServer server, Kind kind, String count, String list, String zip) {
        server.register("07`" + count, (connection, request) -> {
            if (accounts.loggedIn(connection) == null) {
                return nok("0107" + count + "11");
            }
            return ok("0107" + count + "00", String.valueOf(kind.versions.size()));
        });
        // index|size: the versions from index
        server.register("07`" + list, (connection, request) -> {
            if (accounts.loggedIn(connection) == null) {
                return nok("0107" + list + "11");
            }
            String[] fields = request.getFields();
            if (fields.length != 2 || !isNumber(fields[0]) || !isNumber(fields[1])) {
                return nok("0107" + list + "12");
            }
            int start = Integer.parseInt(fields[0]);
            int size = Integer.parseInt(fields[1]);
            if (start >= kind.versions.size() || size < 1) {
                return nok("0107" + list + "13");
            }
            List<String> versions = kind.versions.subList(start, Math.min(kind.versions.size(), start + size));
            return ok("0107" + list + "00", versions.toArray(new String[0]));
        });
        // the newest one's zip, sent as the frame dealGetVerZipRes reads (a text NOK reply on error)
        server.register("07`" + zip, (connection, request) -> {
            if (accounts.loggedIn(connection) == null) {
                return nok("0107" + zip + "11");
            }
            if (kind.zip == null) {
                return nok("0107" + zip + "13");
            }
            connection.sendBytes(TaskData.frame(0x07, Integer.parseInt(zip), kind.zip));
            return null;
        });
    }

    /** The versions of one kind from its folder's "<version>.hex" files, and the newest one's zip. */
    private static Kind read(String name) {
        Kind kind = new Kind();
        File[] files = new File(DIR, name).listFiles((dir, file) -> file.endsWith(".hex"));
        if (files == null || files.length == 0) {
            System.out.println("diagnosis server: no " + name + " firmware in " + new File(DIR, name).getAbsolutePath());
            return kind;
        }
        for (File file : files) {
            kind.versions.add(file.getName().substring(0, file.getName().length() - ".hex".length()));
        }
        Collections.sort(kind.versions);
        String newest = kind.versions.get(kind.versions.size() - 1);
        try {
            String hex = new String(Files.readAllBytes(new File(DIR, name + "/" + newest + ".hex").toPath()),
                    StandardCharsets.US_ASCII).replaceAll("\\s", "");
            byte[] image = new byte[hex.length() / 2];
            for (int i = 0; i < image.length; i++) {
                image[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            kind.zip = TaskData.zip(name + "_" + newest + ".bin", image);
        } catch (IOException | RuntimeException e) {
            System.out.println("diagnosis server: " + name + " firmware not read: " + e);
        }
        return kind;
    }

    private static boolean isNumber(String text) {
        return !text.isEmpty() && text.length() < 9 && text.chars().allMatch(Character::isDigit);
    }
}
