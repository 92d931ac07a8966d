package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.MessageHandler;
import au.com.bravitro.trademax.client.connect.RequestResponseHandler;
import au.com.bravitro.trademax.client.connect.Serialization;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

/**
 * Today's orders of the user's view: open and completed lists and an index by market order id.
 * load() takes the server's snapshot (ORDERS_REQUEST); ORDERS_UPDATE pushes keep them current.
 * An order that changes is updated in place, and moves between the lists when it completes.
 */
@Singleton
public class OrdersData {

    private final Logger logger = Logger.getLogger(getClass().getName());

    private final ClientSession clientSession;

    private final ObservableList<OrderLite> openOrders = FXCollections.observableArrayList();
    private final ObservableList<OrderLite> completedOrders = FXCollections.observableArrayList();
    private final ObservableMap<MarketOrderId, OrderLite> ordersByMarketId = FXCollections.observableHashMap();
    private final Map<Long, OrderLite> ordersById = new HashMap<>();

    @Inject
    public OrdersData(ClientSession clientSession) {
        this.clientSession = clientSession;

        clientSession.subscribe(TCMessage.MessageType.ORDERS_UPDATE, new MessageHandler() {
            @Override
            public void onMessage(TCMessage message) {
                for (ByteString bytes : message.getOrders().getOrderList()) {
                    apply((OrderProxy) Serialization.fromBytes(bytes));
                }
            }
        });
    }

    /**
     * Requests the orders snapshot; call after login. Orders already held are updated in place,
     * and those the snapshot no longer has are dropped.
     */
    public void load() {
        TCMessage.Builder request = clientSession.prepareMessage(TCMessage.MessageType.ORDERS_REQUEST);
        clientSession.sendRequest(request.build(), new RequestResponseHandler() {
            @Override
            public void handleResponse(TCMessage message) {
                if (message.getResponseStatus() != TCMessage.ResponseStatus.SUCCESS) {
                    logger.warning("Orders request failed: " + message.getFailureReason());
                    return;
                }
                Set<Long> ids = new HashSet<>();
                for (ByteString bytes : message.getOrders().getOrderList()) {
                    OrderProxy proxy = Serialization.fromBytes(bytes);
                    ids.add(proxy.idProperty().getValue());
                    apply(proxy);
                }
                for (Iterator<OrderLite> it = ordersById.values().iterator(); it.hasNext(); ) {
                    OrderLite order = it.next();
                    if (!ids.contains(order.getId())) {
                        it.remove();
                        openOrders.remove(order);
                        completedOrders.remove(order);
                        removeFromIndex(order);
                    }
                }
            }
        });
    }

    public ObservableList<OrderLite> getOpenOrders() {
        return openOrders;
    }

    public ObservableList<OrderLite> getCompletedOrders() {
        return completedOrders;
    }

    /**
     * Orders that have reached a market, by venue and market order number.
     */
    public ObservableMap<MarketOrderId, OrderLite> getOrdersByMarketIdIndex() {
        return ordersByMarketId;
    }

    /**
     * Null when no order is known by that venue and number.
     */
    public OrderLite getOrderByMarketId(ExchangeMarket venue, String marketOrderNumber) {
        if (venue == null || marketOrderNumber == null) {
            return null;
        }
        return ordersByMarketId.get(new MarketOrderId(venue, marketOrderNumber));
    }

    private void apply(OrderProxy proxy) {
        Long id = proxy.idProperty().getValue();
        if (id == null) {
            logger.warning("Order without id ignored");
            return;
        }
        OrderLite order = ordersById.get(id);
        MarketOrderId oldMarketOrderId = null;
        if (order == null) {
            order = new OrderLite(proxy);
            ordersById.put(id, order);
            listFor(order).add(order);
        } else {
            boolean wasOpen = isOpen(order);
            oldMarketOrderId = marketOrderId(order);
            order.update(proxy);
            if (wasOpen != isOpen(order)) {
                (wasOpen ? openOrders : completedOrders).remove(order);
                listFor(order).add(order);
            }
        }
        // the index changes only when the order first reaches a market or its id there changes
        MarketOrderId marketOrderId = marketOrderId(order);
        if (oldMarketOrderId != null && !oldMarketOrderId.equals(marketOrderId)
                && ordersByMarketId.get(oldMarketOrderId) == order) {
            ordersByMarketId.remove(oldMarketOrderId);
        }
        if (marketOrderId != null && ordersByMarketId.get(marketOrderId) != order) {
            ordersByMarketId.put(marketOrderId, order);
        }
    }

    private void removeFromIndex(OrderLite order) {
        MarketOrderId marketOrderId = marketOrderId(order);
        if (marketOrderId != null && ordersByMarketId.get(marketOrderId) == order) {
            ordersByMarketId.remove(marketOrderId);
        }
    }

    private ObservableList<OrderLite> listFor(OrderLite order) {
        return isOpen(order) ? openOrders : completedOrders;
    }

    private static boolean isOpen(Order order) {
        return order.readyForInstructionProperty().get();
    }

    private static MarketOrderId marketOrderId(Order order) {
        if (order.getVenue() == null || order.getMarketOrderNumber() == null) {
            return null;
        }
        return new MarketOrderId(order.getVenue(), order.getMarketOrderNumber());
    }
}
