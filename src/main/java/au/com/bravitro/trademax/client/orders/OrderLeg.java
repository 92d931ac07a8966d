package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import java.math.BigDecimal;

/**
 * One leg of an order; side and position may be null.
 */
public record OrderLeg(InstrumentId instrumentId, Exchange exchange, String securityCode, String instrumentDescription,
        int ratio, Order.SideType side, Order.PositionType position, BigDecimal price, String instrumentCodeSecurityCode) {
}
