package au.com.bravitro.trademax.client.settings;

/**
 * The client's settings, kept under their names in the settings file.
 */
public enum ClientSetting {
    CONNECT_SERVER,
    CONNECT_USE_PROXY,
    CONNECT_PORT,
    CONNECT_MODE,
    CONNECT_SERVER_SECONDARY,
    CONNECT_USE_PROXY_SECONDARY,
    CONNECT_PORT_SECONDARY,
    CONNECT_MODE_SECONDARY,
    ORDER_PAD_DEFAULT_ORDER_OPERTAION_OPTIONS,
    ORDER_PAD_DEFAULT_ORDER_OPERTAION_NON_OPTIONS
}
