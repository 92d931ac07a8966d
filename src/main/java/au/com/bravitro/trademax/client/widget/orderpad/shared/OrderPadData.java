package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.types.OrderPadBrokerageScaleTypeProxy;

import java.util.Collection;
import java.util.List;

/**
 * What an order pad loads when it opens: who takes the order, whether the source order's placer is
 * copied, and the server's brokerage and admin fee scales.
 */
public class OrderPadData {

    private final UserProxy takenBy;
    private final boolean copyOrderPlacer;
    private final List<OrderPadBrokerageScaleProxy> brokerageScales;
    private final List<OrderPadAdminFeeScaleProxy> adminFeeScales;

    public OrderPadData(UserProxy takenBy, boolean copyOrderPlacer, List<OrderPadBrokerageScaleProxy> brokerageScales,
            List<OrderPadAdminFeeScaleProxy> adminFeeScales) {
        this.takenBy = takenBy;
        this.copyOrderPlacer = copyOrderPlacer;
        this.brokerageScales = brokerageScales;
        this.adminFeeScales = adminFeeScales;
    }

    public UserProxy getTakenBy() {
        return takenBy;
    }

    public boolean isCopyOrderPlacer() {
        return copyOrderPlacer;
    }

    /** The scales of the type; null gives all. */
    public Collection<OrderPadBrokerageScaleProxy> getBrokerageScales(OrderPadBrokerageScaleTypeProxy scaleType) {
        return brokerageScales.stream().filter(scale -> scaleType == null || scale.scaleTypeProperty().get() == scaleType).toList();
    }

    public Collection<OrderPadAdminFeeScaleProxy> getAdminFeeScales() {
        return adminFeeScales;
    }
}
