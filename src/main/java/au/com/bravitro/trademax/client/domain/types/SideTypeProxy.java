/*
 * The buy or sell side of an order, leg or fill.
 */
package au.com.bravitro.trademax.client.domain.types;

public enum SideTypeProxy {
    BUY,
    SELL
}
