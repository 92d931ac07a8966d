/*
 * Whether an order leg opens or closes a position.
 */
package au.com.bravitro.trademax.client.domain.types;

public enum PositionTypeProxy {
    OPEN,
    CLOSE
}
