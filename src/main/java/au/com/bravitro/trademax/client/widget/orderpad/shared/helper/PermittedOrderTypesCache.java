/*
 * load() asks the order pad context for the entries and, on success, replaces the current Data
 * snapshot with one parsed from them; getData() returns whichever snapshot is current. Data splits
 * each entry into destination, market and order type. It indexes them as a set of destinations, a
 * set of markets and a map from each destination-market pair to its order types. A caller holding
 * an earlier snapshot keeps seeing it after a reload.
 */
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
 * The user's permitted "DESTINATION:MARKET:ORDER_TYPE" entries, loaded once after login; empty until then.
 */
@Singleton
public class PermittedOrderTypesCache {

    private final Provider<OrderPadContext> orderPadContextProvider;
    private Data data = new Data(List.of());

    @Inject
    public PermittedOrderTypesCache(Provider<OrderPadContext> orderPadContextProvider) {
        this.orderPadContextProvider = orderPadContextProvider;
    }

    public void load() {
        orderPadContextProvider.get().getPermittedOrderTypes().fire(new AbstractReceiver<PermittedOrderTypesProxy>() {
            @Override
            public void onSuccess(PermittedOrderTypesProxy result) {
                data = new Data(result.entriesProperty());
            }
        });
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final Set<ExchangeMarket> markets = EnumSet.noneOf(ExchangeMarket.class);
        private final Set<OrderDestinationTypeProxy> destinations = EnumSet.noneOf(OrderDestinationTypeProxy.class);
        /**
         * Only get is overridden, so containsKey still reports false for pairs that no entry
         * named.
         */
        private final Map<OrderDestinationAndExchangeMarket, List<Order.ClientOrderType>> orderTypes = new HashMap<>() {
            @Override
            public List<Order.ClientOrderType> get(Object key) {
                // an empty list that may be asked whether it holds null
                return getOrDefault(key, Collections.emptyList());
            }
        };

        Data(List<String> entries) {
            // Each entry is split on ':' and its parts read as enum constant names. An unknown
            // name makes valueOf throw IllegalArgumentException, and fewer than three parts throw
            // ArrayIndexOutOfBoundsException; either way the current snapshot is not replaced. For
            // example, CHIX:CXA:LIMIT and CHIX:CXA:DARK_LIMIT give destinations {CHIX}, markets
            // {CXA} and (CHIX, CXA) mapped to [LIMIT, DARK_LIMIT].
            for (String entry : entries) {
                String[] parts = entry.split(":");
                OrderDestinationTypeProxy destination = OrderDestinationTypeProxy.valueOf(parts[0]);
                ExchangeMarket market = ExchangeMarket.valueOf(parts[1]);
                destinations.add(destination);
                markets.add(market);
                // A repeated entry adds its order type to the list again, while the EnumSets keep
                // one copy of each destination and market.
                orderTypes.computeIfAbsent(new OrderDestinationAndExchangeMarket(destination, market), key -> new ArrayList<>())
                        .add(Order.ClientOrderType.valueOf(parts[2]));
            }
        }

        public Collection<ExchangeMarket> getPermittedExchangeMarkets() {
            return markets;
        }

        /** A pair without permitted types gives an empty list. */
        public Map<OrderDestinationAndExchangeMarket, List<Order.ClientOrderType>> getPermittedOrderTypes() {
            return orderTypes;
        }

        public Collection<OrderDestinationTypeProxy> getPermittedOrderDestinations() {
            return destinations;
        }
    }
}
