package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import java.math.BigDecimal;

/**
 * One leg of an order: an instrument, its ratio, side and position, and a price if it has one.
 */
public class OrderLeg {

    private final InstrumentId instrumentId;
    private final Exchange exchange;
    private final String securityCode;
    private final String instrumentDescription;
    private final int ratio;
    private final Order.SideType side;
    private final Order.PositionType position;
    private final BigDecimal price;
    private final String instrumentCodeSecurityCode;

    public OrderLeg(InstrumentId instrumentId, Exchange exchange, String securityCode, String instrumentDescription,
                    int ratio, Order.SideType side, Order.PositionType position, BigDecimal price,
                    String instrumentCodeSecurityCode) {
        this.instrumentId = instrumentId;
        this.exchange = exchange;
        this.securityCode = securityCode;
        this.instrumentDescription = instrumentDescription;
        this.ratio = ratio;
        this.side = side;
        this.position = position;
        this.price = price;
        this.instrumentCodeSecurityCode = instrumentCodeSecurityCode;
    }

    public InstrumentId getInstrumentId() {
        return instrumentId;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getInstrumentDescription() {
        return instrumentDescription;
    }

    public int getRatio() {
        return ratio;
    }

    /**
     * May be null.
     */
    public Order.SideType getSide() {
        return side;
    }

    /**
     * May be null.
     */
    public Order.PositionType getPosition() {
        return position;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getInstrumentCodeSecurityCode() {
        return instrumentCodeSecurityCode;
    }
}
