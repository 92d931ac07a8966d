package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;

/**
 * An order in the open and completed lists of OrdersData.
 */
public class OrderLite extends Order {

    public OrderLite(OrderProxy proxy) {
        super(proxy);
    }

    /** Null while the order is open. */
    public OrderCompletionType getOrderCompletionType() {
        String type = getProxy().completionTypeProperty().getValue();
        return type == null ? null : OrderCompletionType.valueOf(type);
    }

    public boolean isMyOrder(AppContext appContext) {
        return appContext.getUsername().equals(getProxy().usernameProperty().getValue());
    }
}
