package au.com.bravitro.trademax.client.service;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;

/**
 * Order instructions from the adviser's order pads.
 */
public interface AdviserTradingContext {

    Request<TradingResultProxy> createOrder(OrderProxy order);

    /** Amends the open order with the order's id to the order's units, price, validity and expiry. */
    Request<TradingResultProxy> amendOrder(OrderProxy order);

    Request<TradingResultProxy> cancelOrder(Long orderId);

    /** Cancels every open order the user may cancel. */
    Request<TradingResultProxy> cancelAllOrders();
}
