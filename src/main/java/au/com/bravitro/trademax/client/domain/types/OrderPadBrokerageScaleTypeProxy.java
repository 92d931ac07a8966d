package au.com.bravitro.trademax.client.domain.types;

/**
 * The kind of brokerage scale an account uses; the order pad lists the scales of that kind.
 */
public enum OrderPadBrokerageScaleTypeProxy {
    RETAIL,
    WHOLESALE,
    INSTITUTIONAL
}
