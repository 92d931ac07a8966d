package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.orderpad.PermittedOrderTypesProxy;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.service.OrderPadContext;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's permitted destination, market and order type combinations, loaded once after login
 * from the server's "DESTINATION:MARKET:ORDER_TYPE" entries. Until then the data is empty.
 */
@Singleton
public class PermittedOrderTypesCache {

    private final Provider<OrderPadContext> orderPadContextProvider;

    private Data data = new Data(Collections.<String>emptyList());

    @Inject
    public PermittedOrderTypesCache(Provider<OrderPadContext> orderPadContextProvider) {
        this.orderPadContextProvider = orderPadContextProvider;
    }

    public void load() {
        orderPadContextProvider.get().getPermittedOrderTypes().fire(new AbstractReceiver<PermittedOrderTypesProxy>() {
            @Override
            public void onSuccess(PermittedOrderTypesProxy result) {
                data = new Data(result != null ? result.entriesProperty() : Collections.<String>emptyList());
            }
        });
    }

    public Data getData() {
        return data;
    }

    /**
     * Markets, destinations and order types (in declaration order) built from the entries.
     * Entries that do not name known constants are skipped.
     */
    public static class Data {
        private final Set<ExchangeMarket> permittedExchangeMarkets = EnumSet.noneOf(ExchangeMarket.class);
        private final Set<OrderDestinationTypeProxy> permittedOrderDestinations = EnumSet.noneOf(OrderDestinationTypeProxy.class);
        private final Map<OrderDestinationAndExchangeMarket, List<Order.ClientOrderType>> permittedOrderTypes = new OrderTypesMap();

        Data(Collection<String> entries) {
            Map<OrderDestinationAndExchangeMarket, Set<Order.ClientOrderType>> types = new HashMap<>();
            for (String entry : entries) {
                String[] parts = entry.split(":");
                if (parts.length != 3) {
                    continue;
                }
                try {
                    OrderDestinationTypeProxy destination = OrderDestinationTypeProxy.valueOf(parts[0].trim());
                    ExchangeMarket market = ExchangeMarket.valueOf(parts[1].trim());
                    Order.ClientOrderType orderType = Order.ClientOrderType.valueOf(parts[2].trim());
                    permittedOrderDestinations.add(destination);
                    permittedExchangeMarkets.add(market);
                    types.computeIfAbsent(new OrderDestinationAndExchangeMarket(destination, market),
                            key -> EnumSet.noneOf(Order.ClientOrderType.class)).add(orderType);
                } catch (IllegalArgumentException e) {
                    // not a combination this client knows
                }
            }
            for (Map.Entry<OrderDestinationAndExchangeMarket, Set<Order.ClientOrderType>> entry : types.entrySet()) {
                permittedOrderTypes.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
            }
        }

        public Collection<ExchangeMarket> getPermittedExchangeMarkets() {
            return Collections.unmodifiableSet(permittedExchangeMarkets);
        }

        /**
         * A pair with no permitted type (or a null destination or market) maps to an empty list,
         * never to null.
         */
        public Map<OrderDestinationAndExchangeMarket, List<Order.ClientOrderType>> getPermittedOrderTypes() {
            return permittedOrderTypes;
        }

        public Collection<OrderDestinationTypeProxy> getPermittedOrderDestinations() {
            return Collections.unmodifiableSet(permittedOrderDestinations);
        }
    }

    private static class OrderTypesMap extends HashMap<OrderDestinationAndExchangeMarket, List<Order.ClientOrderType>> {
        @Override
        public List<Order.ClientOrderType> get(Object key) {
            List<Order.ClientOrderType> orderTypes = super.get(key);
            return orderTypes != null ? orderTypes : Collections.<Order.ClientOrderType>emptyList();
        }
    }
}
