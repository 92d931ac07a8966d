package au.com.bravitro.trademax.client.security;

/**
 * Permission strings (Shiro wildcard form) checked with Subject.isPermitted. The server sends the
 * strings each user holds when the user logs in.
 */
public final class ClientPermission {

    public static final String TRADE_ACCESS_ORDER_ENTRY = "trade:access:orderEntry";

    public static final String TRADE_ACCESS_TMC_ORDER_ENTRY = "trade:access:tmcOrderEntry";

    public static final String TRADE_EXECUTE_CANCEL_ALL_OPEN_ORDERS = "trade:execute:cancelAllOpenOrders";

    public static final String TRADE_EXECUTE_BULK_ORDER = "trade:execute:bulkOrder";

    private ClientPermission() {
    }
}
