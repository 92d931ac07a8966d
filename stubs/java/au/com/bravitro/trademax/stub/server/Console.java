// Stand-in for the trading server (which cannot be had): console commands that make server-side
// events happen (fills, prices, market and instrument status, exchange connections).
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.mdp.protocol.MDPEquilibriumPrice;
import com.dionglobal.trademax.mdp.protocol.MDPExchangeConnection;
import com.dionglobal.trademax.mdp.protocol.MDPInstrumentStatus;
import com.dionglobal.trademax.mdp.protocol.MDPMarketStatus;
import com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils;

import java.math.BigDecimal;
import java.util.Date;

class Console {

    static final String HELP = String.join("\n",
            "help                                          this list",
            "fill <orderId> <units> [price]                fill an open order (default: its price, else the last price)",
            "price <code>[.MARKET] <last> [<bid> <ask>]    change a price (every market of the code unless one is named)",
            "marketstatus <market> <OPEN|HALTED|CLOSED|RESUMED>",
            "instrumentstatus <code> <ACTIVE|HALTED|SUSPENDED>",
            "equilibrium <code> <market> <price> <bidQty> <askQty>",
            "connection <market> <up|down>                 exchange connection change",
            "genfills <n>                                  add n history fills (last 60 days)",
            "accept-version <v>                            client version accepted at login",
            "totp <user>                                   the user's current two-factor code",
            "quit                                          stop the server (standard input only)");

    private final StubServer server;

    Console(StubServer server) {
        this.server = server;
    }

    String run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) {
            return "";
        }
        try {
            switch (a[0]) {
                case "help":
                    return HELP;
                case "fill":
                    return fill(Long.parseLong(a[1]), new BigDecimal(a[2]), a.length > 3 ? new BigDecimal(a[3]) : null);
                case "price":
                    return price(a[1], new BigDecimal(a[2]), a.length > 4 ? new BigDecimal(a[3]) : null,
                            a.length > 4 ? new BigDecimal(a[4]) : null);
                case "marketstatus": {
                    ExchangeMarket market = ExchangeMarket.valueOf(a[1].toUpperCase());
                    String status = a[2].toUpperCase();
                    push(TCMessage.newBuilder().setMessageType(TCMessage.MessageType.MARKET_STATUS_UPDATE)
                            .setMarketStatus(MDPMarketStatus.newBuilder().setExchangeMarket(ExchangeMarket.toPush(market))
                                    .setStatus(status)));
                    return "Market status of " + market + " is now " + status;
                }
                case "instrumentstatus": {
                    StubState.Instrument instrument = server.getState().instrument(a[1]);
                    MDPInstrumentStatus.Status status = MDPInstrumentStatus.Status.valueOf(a[2].toUpperCase());
                    MDPInstrumentStatus.Builder push = MDPInstrumentStatus.newBuilder().setStatus(status);
                    push.getInstrumentIdBuilder().setId(instrument.id);
                    push(TCMessage.newBuilder().setMessageType(TCMessage.MessageType.INSTRUMENT_STATUS_UPDATE)
                            .setInstrumentStatus(push));
                    return "Instrument status of " + instrument.code + " is now " + status;
                }
                case "equilibrium": {
                    StubState.Instrument instrument = server.getState().instrument(a[1]);
                    ExchangeMarket market = ExchangeMarket.valueOf(a[2].toUpperCase());
                    String currency = instrument.currencies.get(market);
                    if (currency == null) {
                        return instrument.code + " does not trade on " + market;
                    }
                    BigDecimal price = new BigDecimal(a[3]);
                    push(TCMessage.newBuilder().setMessageType(TCMessage.MessageType.EQUILIBRIUM_PRICE_UPDATE)
                            .setEquilibriumPrice(MDPEquilibriumPrice.newBuilder()
                                    .setInstrumentCode(Pushes.code(instrument, market, currency))
                                    .setEquilibriumPrice(DataTypeUtils.encodeBigDecimal(price))
                                    .setBestBidQuantity(Long.parseLong(a[4]))
                                    .setBestAskQuantity(Long.parseLong(a[5]))));
                    return "Equilibrium price of " + instrument.code + " on " + market + " is now " + price.toPlainString()
                            + " (bid quantity " + a[4] + ", ask quantity " + a[5] + ")";
                }
                case "connection": {
                    ExchangeMarket market = ExchangeMarket.valueOf(a[1].toUpperCase());
                    boolean up = a[2].equalsIgnoreCase("up");
                    if (!up && !a[2].equalsIgnoreCase("down")) {
                        return "connection <market> <up|down>";
                    }
                    push(TCMessage.newBuilder().setMessageType(TCMessage.MessageType.EXCHANGE_CONNECTION_UPDATE)
                            .setExchangeConnection(MDPExchangeConnection.newBuilder()
                                    .setExchangeMarket(ExchangeMarket.toPush(market)).setConnected(up)));
                    return "Connection to " + market + " is now " + (up ? "up" : "down");
                }
                case "genfills": {
                    int n = Integer.parseInt(a[1]);
                    server.getState().generateFills(n);
                    return "Added " + n + " history fills (" + server.getState().fills.size() + " fills in all)";
                }
                case "accept-version":
                    server.setAcceptedVersion(a[1]);
                    return "Accepting client version " + a[1];
                case "totp": {
                    StubState.User user = server.getState().user(a[1]);
                    return user.mfaSecret == null ? user.username + " has no two-factor authentication"
                            : "Two-factor code of " + user.username + ": " + Totp.code(user.mfaSecret, System.currentTimeMillis());
                }
                default:
                    return "Unknown command '" + a[0] + "' (type 'help')";
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return "Missing arguments (type 'help')";
        } catch (IllegalArgumentException e) {
            return "Error: " + e.getMessage();
        }
    }

    private String fill(long orderId, BigDecimal units, BigDecimal price) {
        StubState state = server.getState();
        StubState.Order order = state.orders.get(orderId);
        if (order == null) {
            return "Unknown order " + orderId;
        }
        if (!order.isOpen()) {
            return "Order " + orderId + " is not open (" + order.status() + ")";
        }
        if (units.signum() <= 0) {
            return "Units must be greater than zero";
        }
        BigDecimal remaining = order.units.subtract(order.filledUnits);
        if (units.compareTo(remaining) > 0) {
            return "Order " + orderId + " has only " + remaining.toPlainString() + " units left";
        }
        if (price == null) {
            price = order.price;
        }
        if (price == null) {
            StubState.Price last = state.price(order.instrument.id, order.venue, order.currency);
            price = last != null && last.last != null ? last.last : BigDecimal.ONE;
        }
        StubState.Fill fill = state.addFill(order, units, price, new Date(), "CP" + (100 + state.fills.size() % 50));
        order.filledUnits = order.filledUnits.add(units);
        if (order.filledUnits.compareTo(order.units) >= 0) {
            order.completionType = "COMPLETION_FILLED";
        }
        server.pushes().fills(fill);
        server.pushes().orders(order);
        server.pushes().trade(order, units, price);
        return "Fill " + fill.id + ": " + order.side + " " + units.toPlainString() + " " + order.instrument.code + " @ "
                + price.toPlainString() + " on order " + orderId + " (" + order.filledUnits.toPlainString() + " of "
                + order.units.toPlainString() + " filled, " + order.status() + ")";
    }

    private String price(String code, BigDecimal last, BigDecimal bid, BigDecimal ask) {
        String[] codeAndMarket = code.split("\\.");
        StubState.Instrument instrument = server.getState().instrument(codeAndMarket[0]);
        ExchangeMarket market = codeAndMarket.length > 1 ? ExchangeMarket.valueOf(codeAndMarket[1].toUpperCase()) : null;
        int changed = 0;
        for (StubState.Price price : server.getState().prices) {
            if (price.instrument == instrument && (market == null || price.market == market)) {
                server.pushes().changePrice(price, last, bid, ask);
                changed++;
            }
        }
        if (changed == 0) {
            return "No price for " + code;
        }
        return "Price of " + instrument.code + (market != null ? " on " + market : "") + ": last " + last.toPlainString()
                + (bid != null ? ", bid " + bid.toPlainString() + ", ask " + ask.toPlainString() : "");
    }

    private void push(TCMessage.Builder message) {
        server.pushAll(message.build());
    }
}
