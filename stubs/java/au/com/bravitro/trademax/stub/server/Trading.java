// Stand-in for the trading server (which cannot be had): order entry, amend and cancel against the
// in-memory orders. New orders rest open until a console 'fill' or a cancel.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;
import au.com.bravitro.trademax.client.security.ClientPermission;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

final class Trading {

    private static final Set<String> LIMIT_TYPES = Set.of("LIMIT", "DARK_LIMIT", "LIMIT_SWEEP");

    /** The fields of a new order as the client sent them (enums as names); legs only for a TMC order. */
    static class Entry {
        String accountNumber, currency, destination, side, orderType, validity, style, placer, takenBy;
        Integer instrumentId;
        ExchangeMarket market;
        Date expiry;
        BigDecimal price, units;
        List<OrderLegProxy> legs;
        List<?> brokerage;
    }

    static TradingResultProxy create(StubServer server, String username, Entry entry) {
        StubState state = server.getState();
        StubState.User user = state.user(username);
        if (!user.permissions.contains(ClientPermission.TRADE_ACCESS_ORDER_ENTRY)) {
            return Proxies.result(false, List.of("You are not permitted to enter orders"));
        }
        List<String> messages = new ArrayList<>();
        StubState.Account account = entry.accountNumber == null ? null : state.accounts.get(entry.accountNumber);
        if (account == null) {
            messages.add(entry.accountNumber == null ? "An account is required" : "Unknown account " + entry.accountNumber);
        }
        StubState.Instrument instrument = entry.instrumentId == null ? null : state.instruments.get(entry.instrumentId);
        if (instrument == null) {
            messages.add("Unknown instrument");
        }
        if (entry.side == null) {
            messages.add("Side is required");
        }
        String orderType = entry.orderType != null ? entry.orderType : entry.price != null ? "LIMIT" : "MARKET_TO_LIMIT";
        checkTerms(messages, entry.units, BigDecimal.ZERO, orderType, entry.price, entry.validity, entry.expiry);
        ExchangeMarket market = entry.market;
        if (instrument != null) {
            if (market == null) {
                market = instrument.currencies.keySet().iterator().next();
            }
            if (!instrument.currencies.containsKey(market)) {
                messages.add(instrument.code + " does not trade on " + market.getDisplayName());
            } else if (user.deniedMarkets.contains(market)) {
                messages.add("You are not permitted to trade on " + market.getDisplayName());
            }
        }
        if (!messages.isEmpty()) {
            return Proxies.result(false, messages);
        }
        StubState.Order order = new StubState.Order();
        order.id = state.nextOrderId++;
        order.username = username;
        order.account = account;
        order.instrument = instrument;
        order.market = market;
        order.currency = entry.currency != null ? entry.currency : instrument.currencies.get(market);
        order.side = entry.side;
        order.units = entry.units;
        order.price = entry.price;
        order.orderType = orderType;
        order.validity = entry.validity != null ? entry.validity : "GOOD_FOR_DAY";
        order.expiry = entry.expiry;
        order.destination = entry.destination;
        order.style = entry.style != null ? entry.style : "STANDARD";
        order.placer = entry.placer;
        order.takenBy = entry.takenBy != null ? entry.takenBy : username;
        order.placed = new Date();
        order.venue = market == ExchangeMarket.AU ? ExchangeMarket.ASX : market;
        order.marketOrderNumber = String.valueOf(state.nextMarketOrderNumber++);
        order.legs = entry.legs;
        order.brokerage = entry.brokerage;
        state.orders.put(order.id, order);
        server.orders(order);
        return Proxies.result(true, List.of("Order " + order.id + " placed"));
    }

    static TradingResultProxy amend(StubServer server, Long id, BigDecimal units, BigDecimal price, String validity,
            Date expiry) {
        StubState.Order order = open(server, id);
        List<String> messages = new ArrayList<>();
        checkTerms(messages, units, order.filledUnits, order.orderType, price, validity, expiry);
        if (!messages.isEmpty()) {
            return Proxies.result(false, messages);
        }
        order.units = units;
        order.price = price;
        if (validity != null) {
            order.validity = validity;
            order.expiry = expiry;
        }
        server.orders(order);
        return Proxies.result(true, List.of("Order " + order.id + " amended"));
    }

    private static void checkTerms(List<String> messages, BigDecimal units, BigDecimal filled, String orderType,
            BigDecimal price, String validity, Date expiry) {
        if (units == null || units.compareTo(filled) <= 0) {
            messages.add(filled.signum() == 0 ? "Units must be greater than zero"
                    : "Units must be greater than the " + filled.toPlainString() + " already filled");
        }
        if (LIMIT_TYPES.contains(orderType) && price == null) {
            messages.add("Price is required for a limit order");
        }
        if (price != null && price.signum() <= 0) {
            messages.add("Price must be greater than zero");
        }
        if ("DATE".equals(validity) && expiry == null) {
            messages.add("An expiry date is required for a DATE order");
        }
    }

    static TradingResultProxy cancel(StubServer server, Long id) {
        StubState.Order order = open(server, id);
        order.completionType = "COMPLETION_CANCELLED";
        server.orders(order);
        return Proxies.result(true, List.of("Order " + order.id + " cancelled"));
    }

    static TradingResultProxy cancelAll(StubServer server, String username) {
        StubState.User user = server.getState().user(username);
        if (!user.permissions.contains(ClientPermission.TRADE_EXECUTE_CANCEL_ALL_OPEN_ORDERS)) {
            return Proxies.result(false, List.of("You are not permitted to cancel all open orders"));
        }
        List<StubState.Order> cancelled = new ArrayList<>();
        for (StubState.Order order : server.getState().orders.values()) {
            if (order.isOpen() && order.username.equals(username)) {
                order.completionType = "COMPLETION_CANCELLED";
                cancelled.add(order);
            }
        }
        if (!cancelled.isEmpty()) {
            server.orders(cancelled.toArray(new StubState.Order[0]));
        }
        return Proxies.result(true, List.of(cancelled.size() + " orders cancelled"));
    }

    private static StubState.Order open(StubServer server, Long id) {
        StubState.Order order = id == null ? null : server.getState().orders.get(id);
        if (order == null) {
            throw new IllegalArgumentException("Unknown order " + id);
        }
        if (!order.isOpen()) {
            throw new IllegalStateException("Order " + id + " is no longer open");
        }
        return order;
    }

    static String name(Object value) {
        return value == null ? null : value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
    }
}
