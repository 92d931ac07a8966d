/*
 * Keeps the client's order lists in step with the server. The constructor subscribes to
 * ORDERS_UPDATE pushes, load() requests a full snapshot, and apply handles both kinds of reply.
 * apply keys orders by id, so a repeated order updates its existing OrderLite, and places each new
 * order in the open or completed list depending on its completion type. It also moves an order
 * from open to completed when it completes and indexes orders by venue and market order number.
 */
package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.Serialization;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

/**
 * The orders the user may see, open and completed, and those that reached a market by their market
 * order id. load() takes the server's snapshot; ORDERS_UPDATE pushes update orders in place and move
 * them to the completed list when they complete.
 */
@Singleton
public class OrdersData {

    private final ClientSession clientSession;
    private final ObservableList<OrderLite> openOrders = FXCollections.observableArrayList();
    private final ObservableList<OrderLite> completedOrders = FXCollections.observableArrayList();
    private final ObservableMap<MarketOrderId, OrderLite> ordersByMarketId = FXCollections.observableHashMap();
    /**
     * A private lookup of every order received, used to recognise repeats; it is not observable.
     */
    private final Map<Long, OrderLite> ordersById = new HashMap<>();

    @Inject
    public OrdersData(ClientSession clientSession) {
        this.clientSession = clientSession;
        // Subscribed at construction, so pushes arriving before load() runs are handled the same
        // way.
        clientSession.subscribe(TCMessage.MessageType.ORDERS_UPDATE, this::apply);
    }

    /** Call after login. */
    public void load() {
        // The reply goes through the same apply, so snapshot orders already received as pushes
        // update their existing entries.
        clientSession.sendRequest(clientSession.prepareMessage(TCMessage.MessageType.ORDERS_REQUEST).build(), this::apply);
    }

    public ObservableList<OrderLite> getOpenOrders() {
        return openOrders;
    }

    public ObservableList<OrderLite> getCompletedOrders() {
        return completedOrders;
    }

    public ObservableMap<MarketOrderId, OrderLite> getOrdersByMarketIdIndex() {
        return ordersByMarketId;
    }

    public OrderLite getOrderByMarketId(ExchangeMarket venue, String marketOrderNumber) {
        return ordersByMarketId.get(new MarketOrderId(venue, marketOrderNumber));
    }

    private void apply(TCMessage message) {
        for (ByteString bytes : message.getOrders().getOrderList()) {
            OrderProxy proxy = Serialization.fromBytes(bytes);
            OrderLite order = ordersById.get(proxy.idProperty().getValue());
            if (order == null) {
                order = new OrderLite(proxy);
                ordersById.put(order.getId(), order);
                (order.readyForInstructionProperty().get() ? openOrders : completedOrders).add(order);
            } else {
                boolean wasOpen = order.readyForInstructionProperty().get();
                order.update(proxy);
                // Only an open order that becomes complete changes list; any other update leaves
                // the order in its current list.
                if (wasOpen && !order.readyForInstructionProperty().get()) {
                    openOrders.remove(order);
                    completedOrders.add(order);
                }
            }
            if (proxy.marketOrderNumberProperty().getValue() != null) {
                // putIfAbsent keeps the first order indexed under a venue and number, and later
                // updates do not replace the entry. The indexed OrderLite is the same object
                // updated in place.
                ordersByMarketId.putIfAbsent(new MarketOrderId(proxy.venueProperty().getValue(),
                        proxy.marketOrderNumberProperty().getValue()), order);
            }
        }
    }
}
