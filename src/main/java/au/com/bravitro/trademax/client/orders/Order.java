package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.support.OrderLegsUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * An order as the screens show it: JavaFX properties built from the server's OrderProxy and
 * updated in place by update(OrderProxy) when the server pushes a new state.
 */
public class Order implements HasOrderLegs {

    public enum ClientOrderType {
        LIMIT(true), MARKET_TO_LIMIT(false), DARK_LIMIT(true), PEGGED_MID(false), LIMIT_SWEEP(true);

        private final boolean canHaveLimitPrice;

        ClientOrderType(boolean canHaveLimitPrice) {
            this.canHaveLimitPrice = canHaveLimitPrice;
        }

        public boolean canHaveLimitPrice() {
            return canHaveLimitPrice;
        }
    }

    public enum TimeValidityType {
        IMMEDIATE_OR_CANCEL, FILL_OR_KILL, GOOD_FOR_DAY, GOOD_TIL_CANCEL, DATE
    }

    public enum SideType {
        BUY, SELL
    }

    public enum PositionType {
        OPEN, CLOSE
    }

    public enum OrderStyleType {
        STANDARD, ADVISER_WORKING, BACK_OFFICE, OPERATOR_WORKING
    }

    public enum OrderCompletionType {
        COMPLETION_FILLED, COMPLETION_CANCELLED, COMPLETION_EXPIRED
    }

    private OrderProxy proxy;

    private final ReadOnlyObjectWrapper<SideType> side = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<String> accountNumber = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<String> accountName = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<String> security = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<BigDecimal> units = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<BigDecimal> filled = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<BigDecimal> price = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<ClientOrderType> orderType = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<TimeValidityType> validity = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<Date> expiry = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<String> status = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<Date> placedTime = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<ExchangeMarket> exchangeMarket = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyBooleanWrapper readyForInstruction = new ReadOnlyBooleanWrapper();
    private final ReadOnlyObjectWrapper<OrderInstruction> currentInstruction = new ReadOnlyObjectWrapper<>();

    public Order(OrderProxy proxy) {
        currentInstruction.set(new OrderInstruction(proxy));
        update(proxy);
    }

    /**
     * Takes the new state of this order (same id) from the server.
     */
    public void update(OrderProxy proxy) {
        this.proxy = proxy;
        side.set(fromName(SideType.class, proxy.sideProperty().getValue()));
        accountNumber.set(proxy.accountNumberProperty().getValue());
        accountName.set(proxy.accountNameProperty().getValue());
        Exchange exchange = proxy.exchangeProperty().getValue();
        String securityCode = proxy.securityCodeProperty().getValue();
        security.set(exchange == null ? securityCode : securityCode + "." + exchange.getDisplayName());
        units.set(proxy.unitsProperty().getValue());
        filled.set(proxy.filledUnitsProperty().getValue());
        price.set(proxy.priceProperty().getValue());
        orderType.set(fromName(ClientOrderType.class, proxy.orderTypeProperty().getValue()));
        validity.set(fromName(TimeValidityType.class, proxy.timeValidityProperty().getValue()));
        expiry.set(proxy.expiryProperty().getValue());
        status.set(proxy.statusProperty().getValue());
        placedTime.set(proxy.placedTimestampProperty().getValue());
        exchangeMarket.set(proxy.exchangeMarketProperty().getValue());
        readyForInstruction.set(proxy.completionTypeProperty().getValue() == null);
        currentInstruction.get().update(proxy);
    }

    public OrderProxy getProxy() {
        return proxy;
    }

    public Long getId() {
        return proxy.idProperty().getValue();
    }

    /**
     * The user who owns the order.
     */
    public String getUsername() {
        return proxy.usernameProperty().getValue();
    }

    @Override
    public InstrumentId getInstrumentId() {
        return InstrumentId.fromProperty(proxy.instrumentIdProperty());
    }

    @Override
    public String getSecurityCode() {
        return proxy.securityCodeProperty().getValue();
    }

    public Exchange getExchange() {
        return proxy.exchangeProperty().getValue();
    }

    public String getCurrencyCode() {
        return proxy.currencyCodeProperty().getValue();
    }

    public OrderDestinationTypeProxy getDestination() {
        return proxy.destinationProperty().getValue();
    }

    public OrderStyleType getOrderStyle() {
        return fromName(OrderStyleType.class, proxy.orderStyleProperty().getValue());
    }

    /**
     * The market the order rests on, with getMarketOrderNumber() its id there; null until the
     * market has taken the order.
     */
    public ExchangeMarket getVenue() {
        return proxy.venueProperty().getValue();
    }

    public String getMarketOrderNumber() {
        return proxy.marketOrderNumberProperty().getValue();
    }

    /**
     * The legs of a multi-leg (TMC) order; empty for a single-instrument order.
     */
    @Override
    public List<OrderLeg> getLegs() {
        return OrderLegsUtil.convertList(proxy.legsProperty());
    }

    public ReadOnlyObjectProperty<SideType> sideProperty() {
        return side.getReadOnlyProperty();
    }

    public SideType getSide() {
        return side.get();
    }

    public ReadOnlyObjectProperty<String> accountNumberProperty() {
        return accountNumber.getReadOnlyProperty();
    }

    public String getAccountNumber() {
        return accountNumber.get();
    }

    public ReadOnlyObjectProperty<String> accountNameProperty() {
        return accountName.getReadOnlyProperty();
    }

    public String getAccountName() {
        return accountName.get();
    }

    /**
     * Security and listing exchange, e.g. "BHP.ASX".
     */
    public ReadOnlyObjectProperty<String> securityProperty() {
        return security.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<BigDecimal> unitsProperty() {
        return units.getReadOnlyProperty();
    }

    public BigDecimal getUnits() {
        return units.get();
    }

    public ReadOnlyObjectProperty<BigDecimal> filledProperty() {
        return filled.getReadOnlyProperty();
    }

    public BigDecimal getFilled() {
        return filled.get();
    }

    /**
     * Null for an order without a limit price.
     */
    public ReadOnlyObjectProperty<BigDecimal> priceProperty() {
        return price.getReadOnlyProperty();
    }

    public BigDecimal getPrice() {
        return price.get();
    }

    public ReadOnlyObjectProperty<ClientOrderType> orderTypeProperty() {
        return orderType.getReadOnlyProperty();
    }

    public ClientOrderType getOrderType() {
        return orderType.get();
    }

    public ReadOnlyObjectProperty<TimeValidityType> validityProperty() {
        return validity.getReadOnlyProperty();
    }

    public TimeValidityType getValidity() {
        return validity.get();
    }

    /**
     * The expiry date of a DATE order.
     */
    public ReadOnlyObjectProperty<Date> expiryProperty() {
        return expiry.getReadOnlyProperty();
    }

    public Date getExpiry() {
        return expiry.get();
    }

    public ReadOnlyObjectProperty<String> statusProperty() {
        return status.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Date> placedTimeProperty() {
        return placedTime.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<ExchangeMarket> exchangeMarketProperty() {
        return exchangeMarket.getReadOnlyProperty();
    }

    public ExchangeMarket getExchangeMarket() {
        return exchangeMarket.get();
    }

    /**
     * True while the order is open (not filled, cancelled or expired), so it can be amended,
     * ticked or cancelled.
     */
    public ReadOnlyBooleanProperty readyForInstructionProperty() {
        return readyForInstruction.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<OrderInstruction> currentInstructionProperty() {
        return currentInstruction.getReadOnlyProperty();
    }

    /**
     * The constant of the given enum with the same name as the value (an enum or a String);
     * null for null or for a name the enum does not have.
     */
    static <E extends Enum<E>> E fromName(Class<E> type, Object value) {
        if (value == null) {
            return null;
        }
        String name = value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Order[" + getId() + " " + side.get() + " " + units.get() + " " + security.get() + " @ " + price.get() + "]";
    }
}
