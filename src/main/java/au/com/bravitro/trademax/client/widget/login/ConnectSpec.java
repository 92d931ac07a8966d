package au.com.bravitro.trademax.client.widget.login;

/**
 * One server the login may try, from the connection settings.
 */
public class ConnectSpec {

    private final String serverName;
    private final boolean useProxy;
    private final int serverPort;
    private final ConnectionMode connectionMode;

    public ConnectSpec(String serverName, boolean useProxy, int serverPort, ConnectionMode connectionMode) {
        this.serverName = serverName;
        this.useProxy = useProxy;
        this.serverPort = serverPort;
        this.connectionMode = connectionMode;
    }

    public String getServerName() {
        return serverName;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }
}
