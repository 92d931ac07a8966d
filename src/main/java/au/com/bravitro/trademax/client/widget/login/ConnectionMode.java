package au.com.bravitro.trademax.client.widget.login;

/** TCMessage frames over a plain socket, or over a WebSocket. */
public enum ConnectionMode {
    SOCKET,
    HTTP
}
