package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.domain.trading.OrderProxy;

import java.math.BigDecimal;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;

/**
 * An order as the screens show it: the server's latest state of it, replaced by update(OrderProxy).
 */
public class Order {

    public enum ClientOrderType {
        LIMIT, MARKET_TO_LIMIT, DARK_LIMIT, PEGGED_MID, LIMIT_SWEEP;

        public boolean canHaveLimitPrice() {
            return this != MARKET_TO_LIMIT && this != PEGGED_MID;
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

    private final ObjectProperty<OrderProxy> proxy;
    private final BooleanBinding readyForInstruction;

    public Order(OrderProxy proxy) {
        this.proxy = new SimpleObjectProperty<>(proxy);
        readyForInstruction = Bindings.createBooleanBinding(() -> getProxy().completionTypeProperty().getValue() == null, this.proxy);
    }

    public void update(OrderProxy proxy) {
        this.proxy.set(proxy);
    }

    public OrderProxy getProxy() {
        return proxy.get();
    }

    public Long getId() {
        return getProxy().idProperty().getValue();
    }

    /** A value of the order's state that follows its updates. */
    public <T> ObjectBinding<T> select(Function<OrderProxy, T> value) {
        return Bindings.createObjectBinding(() -> value.apply(getProxy()), proxy);
    }

    public ObjectBinding<BigDecimal> priceProperty() {
        return select(p -> p.priceProperty().getValue());
    }

    /** True while the order is open, so it can be amended, ticked or cancelled. */
    public BooleanBinding readyForInstructionProperty() {
        return readyForInstruction;
    }

    /** The order as its latest instruction left it, with its placer and taker. */
    public ObservableObjectValue<OrderProxy> currentInstructionProperty() {
        return proxy;
    }
}
