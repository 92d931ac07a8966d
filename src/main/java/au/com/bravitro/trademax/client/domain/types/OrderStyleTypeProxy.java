package au.com.bravitro.trademax.client.domain.types;

/**
 * Wire form of Order.OrderStyleType (same constant names).
 */
public enum OrderStyleTypeProxy {
    STANDARD,
    ADVISER_WORKING,
    BACK_OFFICE,
    OPERATOR_WORKING
}
