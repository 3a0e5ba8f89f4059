/*
 * Part of the stand-in for the diagnosis server (not available here): the vehicle data (task) files it
 * serves. At start it reads the plain JSON task data of stubs/host/tasks (see the README there) and
 * builds from it each task's CDB file, in the layout MainViewModel.parseCDBFileByContent and
 * DataParseUtil.parseCDBFile read, and the zip with that file that "@01`08`01`" sends.
 */
package host.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TaskData {

    /** The folder of the task data, relative to the project (the start's and the tests' working directory). */
    static final String DIR = "stubs/host/tasks";

    /** The CDB's public files, in the order they are written (those a task has). */
    private static final String[] PUBLIC_FILES = {"menu.json", "alias.json", "sys.json", "dtc.json", "cds.json", "limit.json"};

    /** One task: what the server knows of it, and its built CDB file and zip. */
    public static final class Task {
        final String taskId;
        final String version;
        final String name;
        final int type;
        final String typeName;
        final List<String> products;
        final String seed;
        final String key;
        final byte[] cdb;
        final byte[] zip;

        Task(String taskId, String version, JSONObject info, byte[] cdb, byte[] zip) {
            this.taskId = taskId;
            this.version = version;
            this.name = info.getString("name");
            this.type = info.getIntValue("type");
            this.typeName = info.getString("typeName");
            this.products = info.getJSONArray("products").toJavaList(String.class);
            this.seed = info.getString("seed");
            this.key = info.getString("key");
            this.cdb = cdb;
            this.zip = zip;
        }

        /** The built CDB file. */
        public byte[] getCdb() {
            return cdb.clone();
        }
    }

    private final Map<String, Task> tasks = new LinkedHashMap<>();
    /** The X003/X005 products whose menus menus.json gives, and those menus by name. */
    private final List<String> menuProducts = new ArrayList<>();
    private final Map<String, String> menus = new LinkedHashMap<>();

    /** Reads the task data folder; a missing folder serves no tasks. */
    public static TaskData load() {
        TaskData data = new TaskData();
        File dir = new File(DIR);
        File[] taskDirs = dir.listFiles(File::isDirectory);
        if (taskDirs == null) {
            System.out.println("diagnosis server: no task data in " + dir.getAbsolutePath());
            return data;
        }
        try {
            for (File taskDir : taskDirs) {
                Task task = build(taskDir);
                data.tasks.put(task.taskId, task);
            }
            JSONObject menus = JSON.parseObject(read(new File(dir, "menus.json")));
            data.menuProducts.addAll(menus.getJSONArray("products").toJavaList(String.class));
            JSONObject byName = menus.getJSONObject("menus");
            for (String name : byName.keySet()) {
                data.menus.put(name, byName.getJSONObject(name).toJSONString());
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("diagnosis server: task data not read: " + e);
        }
        return data;
    }

    /** The task of this id, or null. */
    public Task get(String taskId) {
        return tasks.get(taskId);
    }

    /** The task a box of this serial uses (by its product code, characters 7-8), or null. */
    Task bySerial(String serial) {
        String product = serial.substring(6, 8);
        for (Task task : tasks.values()) {
            if (task.products.contains(product.toUpperCase())) {
                return task;
            }
        }
        return null;
    }

    /** The task whose CDB carries this key seed (hex, as the app reads it), or null. */
    Task bySeed(String seed) {
        for (Task task : tasks.values()) {
            if (task.seed != null && task.seed.equalsIgnoreCase(seed)) {
                return task;
            }
        }
        return null;
    }

    /** The type name of a task type, or null. */
    String typeName(int type) {
        for (Task task : tasks.values()) {
            if (task.type == type) {
                return task.typeName;
            }
        }
        return null;
    }

    boolean hasMenus(String product) {
        return menuProducts.contains(product);
    }

    /** The menu names, in file order. */
    List<String> menuNames() {
        return new ArrayList<>(menus.keySet());
    }

    /** A menu (MenuInfo JSON) by name, or null. */
    String menu(String name) {
        return menus.get(name);
    }

    /** Builds one task's CDB file and zip from its folder. */
    private static Task build(File dir) throws IOException {
        JSONObject info = JSON.parseObject(read(new File(dir, "task.json")));
        JSONObject sys = JSON.parseObject(read(new File(dir, "sys.json")));
        String key = info.getString("key");
        int unzipType = info.getIntValue("unzipType");
        int seed = key == null ? 0 : (int) Long.parseLong(info.getString("seed"), 16);
        byte[] keyBytes = key == null ? null : hex(key);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // public files: count, then name length, name, content length, content
        List<String> present = new ArrayList<>();
        for (String name : PUBLIC_FILES) {
            if (new File(dir, name).isFile()) {
                present.add(name);
            }
        }
        int32(body, present.size());
        for (String name : present) {
            chunk(body, encrypt(gbk(name), keyBytes));
            chunk(body, encrypt(pack(gbk(read(new File(dir, name))), unzipType), keyBytes));
        }
        int functionAddress = 64 + body.size();
        // scripts: count; per script its code and file count; per file its name and segment count;
        // per segment its length and content
        JSONObject scripts = new File(dir, "scripts.json").isFile()
                ? JSON.parseObject(read(new File(dir, "scripts.json"))) : new JSONObject();
        int32(body, scripts.size());
        for (String code : scripts.keySet()) {
            JSONObject files = scripts.getJSONObject(code);
            int32(body, Integer.parseInt(code));
            int32(body, files.size());
            for (String file : files.keySet()) {
                JSONArray segments = files.getJSONArray(file);
                chunk(body, encrypt(gbk(file), keyBytes));
                int32(body, segments.size());
                for (Object segment : segments) {
                    chunk(body, encrypt(pack(gbk(JSON.toJSONString(segment)), unzipType), keyBytes));
                }
            }
        }
        int crcAddress = 64 + body.size();

        // header: "CDB", reserved, format version 1.00, unzip type, decrypt type, local and server
        // times (high byte first), reserved to 48, key seed, the three addresses
        byte[] head = new byte[64];
        head[0] = 'C';
        head[1] = 'D';
        head[2] = 'B';
        head[4] = 0x00;
        head[5] = 1;
        head[6] = (byte) unzipType;
        head[7] = (byte) (key == null ? 0 : 1);
        int now = (int) (System.currentTimeMillis() / 1000);
        putHighFirst(head, 8, now);
        putHighFirst(head, 12, now);
        putLowFirst(head, 48, seed);
        putLowFirst(head, 52, 64);
        putLowFirst(head, 56, functionAddress);
        putLowFirst(head, 60, crcAddress);

        ByteArrayOutputStream cdb = new ByteArrayOutputStream();
        cdb.write(head);
        body.writeTo(cdb);
        CRC32 crc = new CRC32();
        crc.update(cdb.toByteArray());
        int32(cdb, (int) crc.getValue());

        String taskId = sys.getString("taskId");
        byte[] file = cdb.toByteArray();
        return new Task(taskId, sys.getString("version"), info, file, zip(taskId + ".cdb", file));
    }

    /** A zip holding one file. */
    public static byte[] zip(String name, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The reply frame of "@01`08`01`" that MainViewModel.dealGetVerZipRes reads: the 10-byte head
     * "@" 01 "`" 08 "`" 01 "`OK|", the zip's length (4 bytes, high byte first), the zip, and "$".
     */
    public static byte[] frame(byte[] zip) {
        return frame(0x08, 0x01, zip);
    }

    /** The same frame for the zip of "@01`gg`cc`" (also "@01`07`01`" / "@01`07`02`"): the head carries gg and cc as bytes. */
    public static byte[] frame(int group, int command, byte[] zip) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'@', 0x01, '`', (byte) group, '`', (byte) command, '`', 'O', 'K', '|'}, 0, 10);
        byte[] length = new byte[4];
        putHighFirst(length, 0, zip.length);
        out.write(length, 0, 4);
        out.write(zip, 0, zip.length);
        out.write('$');
        return out.toByteArray();
    }

    /** zlib when the unzip type is 1. */
    private static byte[] pack(byte[] data, int unzipType) {
        if (unzipType != 1) {
            return data;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** The inverse of AlgorithmUtil.decryptByKey: each byte XOR the key byte (i % 4) and XOR i. */
    private static byte[] encrypt(byte[] data, byte[] key) {
        if (key == null) {
            return data;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % 4] ^ (byte) i);
        }
        return out;
    }

    /** A length (4 bytes, low byte first) and the bytes. */
    private static void chunk(ByteArrayOutputStream out, byte[] data) {
        int32(out, data.length);
        out.write(data, 0, data.length);
    }

    /** 4 bytes, low byte first (DataParseUtil reads counts and lengths with bytesToLongLowAhead). */
    private static void int32(ByteArrayOutputStream out, int value) {
        byte[] bytes = new byte[4];
        putLowFirst(bytes, 0, value);
        out.write(bytes, 0, 4);
    }

    private static void putLowFirst(byte[] bytes, int off, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[off + i] = (byte) (value >>> (8 * i));
        }
    }

    private static void putHighFirst(byte[] bytes, int off, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[off + i] = (byte) (value >>> (8 * (3 - i)));
        }
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Text in the CDB is GBK, as ByteUtil.convertHexToUnicode reads it. */
    private static byte[] gbk(String text) {
        return text.getBytes(Connection.GBK);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
