package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.domain.trading.OrderProxy;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * The instruction an order currently stands on: who placed it and who took it.
 */
public class OrderInstruction {

    private final ReadOnlyStringWrapper placer = new ReadOnlyStringWrapper();
    private final ReadOnlyStringWrapper takenBy = new ReadOnlyStringWrapper();

    OrderInstruction(OrderProxy proxy) {
        update(proxy);
    }

    final void update(OrderProxy proxy) {
        placer.set(proxy.placerProperty().getValue());
        takenBy.set(proxy.takenByProperty().getValue());
    }

    public ReadOnlyStringProperty placerProperty() {
        return placer.getReadOnlyProperty();
    }

    public ReadOnlyStringProperty takenByProperty() {
        return takenBy.getReadOnlyProperty();
    }
}
