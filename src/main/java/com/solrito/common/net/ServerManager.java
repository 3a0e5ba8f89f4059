/*
 * Holds the server host, ports and app id in static fields shared by the whole process, and builds
 * base URLs from them. The setters must run before the URL getters, because the getters
 * concatenate whatever is currently stored. getBasePathOfAppSystem calls matches on the host, so
 * it needs a non-null server.
 */
package com.solrito.common.net;

public class ServerManager {

    private static String AppId;

    private static String server;
    private static String apartmentPort;
    private static String appSystemPort;
    private static String gatewayPort;


    public static String getAppId() {
        return AppId;
    }


    public static void setAppId(String appId) {
        AppId = appId;
    }

    public static String getBasePathOfAppSystem() {
        if(server.matches("[0-9\\.]+")){
            return "http://" + server + ":" + appSystemPort;
        }else {
            return "https://" + server + ":" + appSystemPort;
        }
    }

    public static String getServer() {
        return server;
    }

    public static String getImageServer() {
        // No port is appended here, unlike the other URL builders.
        return "https://" + server ;
    }

    public static void setServer(String server) {
        ServerManager.server = server;
    }

    public static String getWebSocketUrl() {
        return "wss://" + server + ":" + appSystemPort +"/appws";
    }

    public static String getBasePathOfGateway() {
        return "https://" + server + ":" + gatewayPort;
    }

    public static String getAppSystemPort() {
        return appSystemPort;
    }

    public static void setAppSystemPort(String appSystemPort) {
        ServerManager.appSystemPort = appSystemPort;
    }

    public static String getApartmentPort() {
        return apartmentPort;
    }

    public static void setApartmentPort(String apartmentPort) {
        ServerManager.apartmentPort = apartmentPort;
    }

    public static void setGatewayPort(String gatewayPort) {
        ServerManager.gatewayPort = gatewayPort;
    }

}
