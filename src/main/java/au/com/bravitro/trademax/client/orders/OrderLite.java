package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;

import java.util.Objects;

/**
 * An order in the open and completed order lists kept by OrdersData.
 */
public class OrderLite extends Order {

    public OrderLite(OrderProxy proxy) {
        super(proxy);
    }

    /**
     * How the order ended; null while it is open.
     */
    public OrderCompletionType getOrderCompletionType() {
        return fromName(OrderCompletionType.class, getProxy().completionTypeProperty().getValue());
    }

    /**
     * True when the logged-in user owns the order.
     */
    public boolean isMyOrder(AppContext appContext) {
        return getUsername() != null && Objects.equals(getUsername(), appContext.getUsername());
    }
}
