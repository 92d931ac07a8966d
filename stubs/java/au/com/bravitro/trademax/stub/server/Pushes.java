// Stand-in for the trading server (which cannot be had): builds the protocol messages for fills,
// prices and orders, and sends the pushes.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.connect.Serialization;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import com.dionglobal.trademax.client.protocol.TCFills;
import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.client.protocol.TCOrders;
import com.dionglobal.trademax.mdp.protocol.DTSide;
import com.dionglobal.trademax.mdp.protocol.MDPExecutionReportFill;
import com.dionglobal.trademax.mdp.protocol.MDPInstrumentCode;
import com.dionglobal.trademax.mdp.protocol.MDPPriceData;
import com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils;

import java.math.BigDecimal;
import java.util.Date;

class Pushes {

    private final StubServer server;

    Pushes(StubServer server) {
        this.server = server;
    }

    static String key(MDPInstrumentCode code) {
        return code.getInstrumentId().getId() + ":" + code.getExchangeMarket().name() + ":" + code.getCurrencyCode();
    }

    static String key(StubState.Price price) {
        return price.instrument.id + ":" + price.market.name() + ":" + price.currency;
    }

    static MDPInstrumentCode code(StubState.Instrument instrument, ExchangeMarket market, String currency) {
        MDPInstrumentCode.Builder code = MDPInstrumentCode.newBuilder()
                .setExchangeMarket(ExchangeMarket.toPush(market)).setCurrencyCode(currency);
        code.getInstrumentIdBuilder().setId(instrument.id);
        return code.build();
    }

    MDPExecutionReportFill toPush(StubState.Fill fill) {
        StubState.Order order = fill.order;
        MDPExecutionReportFill.Builder push = MDPExecutionReportFill.newBuilder()
                .setId(fill.id)
                .setPrice(DataTypeUtils.encodeBigDecimal(fill.price))
                .setTradeQuantity(fill.units.longValue())
                .setExecutionTimestamp(DataTypeUtils.encodeDate(fill.time))
                .setVenue(ExchangeMarket.toPush(order.venue))
                .setMarketOrderNumber(order.marketOrderNumber)
                .setAccountNumber(order.account.number)
                .setSide(DTSide.valueOf(order.side))
                .setLastSecondaryTradeReference("T" + fill.id)
                .setClientReference(String.valueOf(order.id));
        push.getInstrumentIdBuilder().setId(order.instrument.id);
        if (fill.counterParty != null) {
            push.setCounterParty(fill.counterParty);
        }
        return push.build();
    }

    MDPPriceData fullPrice(StubState.Price price) {
        MDPPriceData.Builder data = MDPPriceData.newBuilder()
                .setInstrumentCode(code(price.instrument, price.market, price.currency))
                .setIssuedAt(DataTypeUtils.encodeDate(new Date()))
                .setBidQuantity(price.bidQuantity)
                .setAskQuantity(price.askQuantity)
                .setBestBidVolume(price.bidQuantity)
                .setBestAskVolume(price.askQuantity)
                .setTurnover(price.volume);
        if (price.last != null) {
            data.setLastPrice(DataTypeUtils.encodeBigDecimal(price.last));
            data.setTurnoverValue(DataTypeUtils.encodeBigDecimal(price.last.multiply(BigDecimal.valueOf(price.volume))));
        }
        if (price.bid != null) {
            data.setBestBid(DataTypeUtils.encodeBigDecimal(price.bid));
        }
        if (price.ask != null) {
            data.setBestAsk(DataTypeUtils.encodeBigDecimal(price.ask));
        }
        if (price.open != null) {
            data.setOpeningPrice(DataTypeUtils.encodeBigDecimal(price.open));
        }
        if (price.high != null) {
            data.setHighPrice(DataTypeUtils.encodeBigDecimal(price.high));
        }
        if (price.low != null) {
            data.setLowPrice(DataTypeUtils.encodeBigDecimal(price.low));
        }
        if (price.close != null) {
            data.setClosingPrice(DataTypeUtils.encodeBigDecimal(price.close));
        }
        // points and percentage change are left to the client (last minus previous close)
        return data.build();
    }

    /** Sets a new last (and optionally bid and ask) and pushes only what changed. */
    void changePrice(StubState.Price price, BigDecimal last, BigDecimal bid, BigDecimal ask) {
        changePrice(price, last, bid, ask, MDPPriceData.newBuilder());
    }

    private void changePrice(StubState.Price price, BigDecimal last, BigDecimal bid, BigDecimal ask,
            MDPPriceData.Builder data) {
        data.setInstrumentCode(code(price.instrument, price.market, price.currency))
                .setIssuedAt(DataTypeUtils.encodeDate(new Date()));
        if (!same(price.last, last)) {
            price.last = last;
            data.setLastPrice(DataTypeUtils.encodeBigDecimal(last));
        }
        if (price.high == null || last.compareTo(price.high) > 0) {
            price.high = last;
            data.setHighPrice(DataTypeUtils.encodeBigDecimal(last));
        }
        if (price.low == null || last.compareTo(price.low) < 0) {
            price.low = last;
            data.setLowPrice(DataTypeUtils.encodeBigDecimal(last));
        }
        if (bid != null && !same(price.bid, bid)) {
            price.bid = bid;
            data.setBestBid(DataTypeUtils.encodeBigDecimal(bid));
        }
        if (ask != null && !same(price.ask, ask)) {
            price.ask = ask;
            data.setBestAsk(DataTypeUtils.encodeBigDecimal(ask));
        }
        server.pushPrice(price, data.build());
    }

    /** Records a trade of units at a price: volume and last move, then the change is pushed. */
    void trade(StubState.Order order, BigDecimal units, BigDecimal tradePrice) {
        for (StubState.Price price : server.getState().prices) {
            if (price.instrument == order.instrument && price.market == order.venue) {
                price.volume += units.longValue();
                changePrice(price, tradePrice, null, null, MDPPriceData.newBuilder().setTurnover(price.volume));
            }
        }
    }

    private static boolean same(BigDecimal a, BigDecimal b) {
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }

    void orders(StubState.Order... orders) {
        TCOrders.Builder list = TCOrders.newBuilder();
        for (StubState.Order order : orders) {
            list.addOrder(Serialization.toBytes(Proxies.order(order)));
        }
        server.pushAll(TCMessage.newBuilder().setMessageType(TCMessage.MessageType.ORDERS_UPDATE).setOrders(list).build());
    }

    void fills(StubState.Fill... fills) {
        TCFills.Builder list = TCFills.newBuilder();
        for (StubState.Fill fill : fills) {
            list.addFills(toPush(fill));
        }
        server.pushAll(TCMessage.newBuilder().setMessageType(TCMessage.MessageType.FILLS_UPDATE).setFillsUpdate(list).build());
    }
}
