package au.com.bravitro.trademax.client.domain.types;

/**
 * Wire form of Order.ClientOrderType (same constant names).
 */
public enum ClientOrderTypeProxy {
    LIMIT,
    MARKET_TO_LIMIT,
    DARK_LIMIT,
    PEGGED_MID,
    LIMIT_SWEEP
}
