package au.com.bravitro.trademax.client.service;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.AdviserCodeIdProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderFillProxy;

import java.util.Date;
import java.util.List;

public interface OrderFillContext {

    /**
     * Fills history, newest first, at most maxResults. Null arguments do not filter: a null
     * instrument id means all instruments (optionsOnly then keeps option fills only), a null
     * adviser code all adviser codes, a null order id all orders; fromDate and toDate bound the
     * execution time (toDate inclusive of its day).
     */
    Request<List<OrderFillProxy>> getOrderFills(Integer instrumentId, boolean optionsOnly, boolean onlyMyOrders,
            AdviserCodeIdProxy adviserCode, String orderId, Date fromDate, Date toDate, int maxResults);
}
