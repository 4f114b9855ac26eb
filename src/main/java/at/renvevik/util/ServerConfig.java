/*
 * Holds a fixed, static list of backend servers, each with a label and a host, plus the client
 * credentials, base path and SSL flag. The static block fills the list when the class loads.
 */
package at.renvevik.util;

import java.util.LinkedList;
import java.util.List;

public class ServerConfig {
    /**
     * The host can be changed after creation, but the label cannot.
     */
    public static class Server  {
        String label;
        String host;

        public Server(String label, String host) {
            this.label = label;
            this.host = host;
        }

        public void setHost(String aHost) {
            host = aHost;
        }

        public String getLabel() {
            return label;
        }

        public String getHost() {
            return host;
        }
    }

    /**
     * Public and mutable, so any caller can add to it or reorder it; positions come from the order
     * of the adds below.
     */
    public static List<Server> servers = new LinkedList<>();

    // authCredentials
    private static String authCredentials = "CLIENT_ID:CLIENT_SECRET";
    public static String getAuthCredentials() {
        return authCredentials;
    }

    private static String serverBaseUrl = "api";
    public static String getServerBaseUrl() { return serverBaseUrl; }

    private static boolean isServerUsingSSL = true;
    public static boolean isServerUsingSSL() { return isServerUsingSSL; }

    public static int getDefault() { return 1; }

    static {
        // Fills the list in order, so UAT is at index 0, PROD at 1, DEV at 2 and DEV_2 at 3.
        servers.add(new Server("UAT", "uat-server.example"));
        servers.add(new Server("PROD", "prod-server.example"));
        servers.add(new Server("DEV", "dev-server.example"));
        servers.add(new Server("DEV_2", "dev2-server.example"));
    }
}
