/*
 * Stand-in for the app's update and pay HTTP servers (not available here): a plain HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) with the two form posts the app makes
 * (UpdateServerImpl, PayServerImpl). The update answer comes from the version the server is
 * started with; the pay answer is an order made from each request. The app reaches it through the
 * SPUtils setting HttpClientUtil.PARAM_HTTP_HOST ("config.httpHost").
 */
package host.http;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.solrito.common.net.impl.https.HttpClientUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.constant.Constants;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PayUpdateServer {

    /** Path of UpdateServerImpl's post. */
    public static final String UPDATE_PATH = "/index.php/ElfApk/apkVersion";
    /** Path of PayServerImpl's post. */
    public static final String PAY_PATH = "/api/Pay/elfApp";

    private final int versionCode;
    private final AtomicInteger orders = new AtomicInteger();
    private HttpServer server;

    /** Answers update checks with versionCode as the newest version. */
    public PayUpdateServer(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The start's setup (Launcher.SETUP, inside the session): serves a version one above the app's
     * so the update dialog shows, points the app at this server, puts the two pay apps on the
     * phone (EasyPay hands payments to them; the app checks they are installed) and stores a login
     * token as the H5 page does after a login (Ex_CacheWrite "token"): the update check runs only
     * for a logged-in user.
     */
    @SuppressWarnings("deprecation")
    public static void startForSession() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            int appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            PayUpdateServer server = new PayUpdateServer(appVersion + 1);
            server.start();
            SPUtils.getInstance().put(HttpClientUtil.PARAM_HTTP_HOST, server.getHost());
            System.out.println("update/pay server: " + server.getHost() + " (newest version " + (appVersion + 1) + ")");
        } catch (IOException | PackageManager.NameNotFoundException e) {
            System.out.println("update/pay server not started: " + e);
        }
        for (String payApp : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = payApp;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        SPUtils.getInstance().put(Constants.TOKEN, "standin");
    }

    /** Listens on a free port of 127.0.0.1 (see getHost). */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(UPDATE_PATH, exchange -> answer(exchange, version(form(exchange))));
        server.createContext(PAY_PATH, exchange -> answer(exchange, order(form(exchange))));
        server.start();
    }

    /** "http://127.0.0.1:<port>", the value for the app's "config.httpHost" setting. */
    public synchronized String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Orders made so far. */
    public int getOrderCount() {
        return orders.get();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** {code:1, data:{versions, vname, notes, download_page, md5_code}} for the version this server has. */
    private JSONObject version(Map<String, String> request) {
        String name = versionCode + ".0.0";
        JSONObject data = new JSONObject();
        data.put("versions", String.valueOf(versionCode));
        data.put("vname", name);
        data.put("notes", "Version " + name + " is available.");
        data.put("download_page", getHost() + "/download/" + versionCode);
        data.put("md5_code", "");
        System.out.println("update server: version " + versionCode + " (app type " + request.get("type") + ")");
        return result(1, "", data);
    }

    /**
     * A new order for the request's vci, pay_type and goods_id: {code:1, data:{pay_data}} where
     * pay_data is the WeChat order object for "wechat" and the Alipay order string for "ali".
     */
    private JSONObject order(Map<String, String> request) {
        String vci = request.get("vci");
        String payType = request.get("pay_type");
        String goodsId = request.get("goods_id");
        if (vci == null || vci.isEmpty()) {
            return result(0, "vci missing", null);
        }
        if (!"wechat".equalsIgnoreCase(payType) && !"ali".equalsIgnoreCase(payType)) {
            return result(0, "unknown pay_type " + payType, null);
        }
        String tradeNo = "order" + orders.incrementAndGet();
        Object payData;
        if ("wechat".equalsIgnoreCase(payType)) {
            JSONObject wx = new JSONObject();
            wx.put("appid", "standin");
            wx.put("partnerid", "standin");
            wx.put("prepayid", tradeNo);
            wx.put("noncestr", tradeNo);
            wx.put("timestamp", System.currentTimeMillis() / 1000);
            wx.put("package", "Sign=WXPay");
            wx.put("sign", "");
            payData = wx;
        } else {
            payData = "out_trade_no=" + tradeNo + "&goods_id=" + goodsId + "&vci=" + vci;
        }
        JSONObject data = new JSONObject();
        data.put("out_trade_no", tradeNo);
        data.put("pay_data", payData);
        System.out.println("pay server: " + tradeNo + " (" + payType + ", goods " + goodsId + ", vci " + vci + ")");
        return result(1, "", data);
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    /** The url-encoded form of the request body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void answer(HttpExchange exchange, JSONObject result) throws IOException {
        byte[] body = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
