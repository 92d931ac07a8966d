package au.com.bravitro.trademax.client.widget.login;

/** One server the login may try, from the connection settings. */
public record ConnectSpec(String getServerName, boolean isUseProxy, Integer getServerPort, ConnectionMode getConnectionMode) {
}
