package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.types.OrderPadBrokerageScaleTypeProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What an order pad needs before it opens: the user who takes the order, whether a cloned
 * order's placer is copied, and the brokerage and admin fee scales the server offers.
 */
public class OrderPadData {

    private final UserProxy takenBy;
    private final boolean copyOrderPlacer;
    private final List<OrderPadBrokerageScaleProxy> brokerageScales;
    private final List<OrderPadAdminFeeScaleProxy> adminFeeScales;

    public OrderPadData(UserProxy takenBy, boolean copyOrderPlacer,
            Collection<OrderPadBrokerageScaleProxy> brokerageScales,
            Collection<OrderPadAdminFeeScaleProxy> adminFeeScales) {
        this.takenBy = takenBy;
        this.copyOrderPlacer = copyOrderPlacer;
        this.brokerageScales = new ArrayList<>(brokerageScales);
        this.adminFeeScales = new ArrayList<>(adminFeeScales);
    }

    public UserProxy getTakenBy() {
        return takenBy;
    }

    public boolean isCopyOrderPlacer() {
        return copyOrderPlacer;
    }

    /**
     * The scales of the given type; null gives every scale.
     */
    public Collection<OrderPadBrokerageScaleProxy> getBrokerageScales(OrderPadBrokerageScaleTypeProxy scaleType) {
        if (scaleType == null) {
            return brokerageScales;
        }
        List<OrderPadBrokerageScaleProxy> scales = new ArrayList<>();
        for (OrderPadBrokerageScaleProxy scale : brokerageScales) {
            if (scale.scaleTypeProperty().getValue() == scaleType) {
                scales.add(scale);
            }
        }
        return scales;
    }

    public Collection<OrderPadAdminFeeScaleProxy> getAdminFeeScales() {
        return adminFeeScales;
    }
}
