package au.com.bravitro.trademax.client.domain.types;

/**
 * How an explicit brokerage value is read: a dollar amount or a percentage of the consideration.
 */
public enum BrokerageValueTypeProxy {
    AMOUNT,
    PERCENTAGE
}
