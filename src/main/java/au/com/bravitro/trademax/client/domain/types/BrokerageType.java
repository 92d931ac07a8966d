package au.com.bravitro.trademax.client.domain.types;

/**
 * How the brokerage of an order is given in the order pad.
 */
public enum BrokerageType {
    SCALE,
    VALUE,
    PERCENTAGE
}
