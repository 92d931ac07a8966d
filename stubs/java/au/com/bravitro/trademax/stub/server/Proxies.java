// Stand-in for the trading server (which cannot be had): its records as the client's entity proxies.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.*;
import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.client.domain.trading.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class Proxies {

    static AccountIdProxy accountId(StubState.Account account) {
        return Props.create(AccountIdProxy.class, "accountNumber", account.number, "accountSource", account.source);
    }

    static AccountProxy account(StubState.Account account) {
        return Props.create(AccountProxy.class, "accountId", accountId(account), "accountName", account.name);
    }

    static AdviserCodeProxy adviserCode(String code, String description) {
        return Props.create(AdviserCodeProxy.class,
                "adviserCodeId", Props.create(AdviserCodeIdProxy.class, "code", code), "description", description);
    }

    static UserProxy user(StubState.User user) {
        return Props.create(UserProxy.class, "username", user.username, "name", user.name);
    }

    static InstrumentProxy instrument(StubState.Instrument instrument) {
        return Props.create(InstrumentProxy.class,
                "instrumentId", instrument.id, "securityCode", instrument.code, "description", instrument.description,
                "listingExchange", instrument.listingExchange,
                "exchangeMarkets", new ArrayList<>(instrument.currencies.keySet()), "currencyCodes",
                instrument.currencyCodes,
                "optionType", instrument.optionType, "priceQuotationFactor", BigDecimal.ONE,
                "premiumMultiplier", instrument.premiumMultiplier);
    }

    static InstrumentSearchResultProxy searchResult(StubState.Instrument instrument) {
        return Props.create(InstrumentSearchResultProxy.class,
                "instrumentId", instrument.id, "securityCode", instrument.code, "description", instrument.description,
                "listingExchange", instrument.listingExchange);
    }

    static OrderLegProxy leg(StubState.Instrument instrument, String side, BigDecimal price) {
        return Props.create(OrderLegProxy.class,
                "instrumentId", instrument.id, "securityCode", instrument.code,
                "exchange", instrument.listingExchange, "instrumentDescription", instrument.description, "ratio", 1,
                "side", side, "position", instrument.optionType != null ? "OPEN" : null, "price", price,
                "instrumentCodeSecurityCode", instrument.code);
    }

    static OrderProxy order(StubState.Order order) {
        return Props.create(OrderProxy.class,
                "id", order.id, "username", order.username, "accountNumber", order.account.number,
                "accountName", order.account.name, "instrumentId", order.instrument.id,
                "securityCode", order.instrument.code, "exchange", order.instrument.listingExchange,
                "exchangeMarket", order.market, "currencyCode", order.currency, "side", order.side,
                "units", order.units, "filledUnits", order.filledUnits, "price", order.price,
                "orderType", order.orderType, "timeValidity", order.validity, "expiry", order.expiry,
                "destination", order.destination, "orderStyle", order.style, "status", order.status(),
                "completionType", order.completionType, "venue", order.venue,
                "marketOrderNumber", order.marketOrderNumber, "placer", order.placer, "takenBy", order.takenBy,
                "placedTimestamp", order.placed, "legs",
                order.legs != null ? order.legs : List.of(leg(order.instrument, order.side, order.price)));
    }

    // the fills history takes the price in cents
    static OrderFillProxy orderFill(StubState.Fill fill) {
        StubState.Order order = fill.order;
        return Props.create(OrderFillProxy.class,
                "id", Long.parseLong(fill.id), "instrumentId", order.instrument.id, "units", fill.units,
                "price", fill.price.movePointRight(2), "accountNumber", order.account.number, "side", order.side,
                "venue", order.venue, "broker", fill.counterParty, "executionTimestamp", fill.time,
                "tradeSlip", "T" + fill.id, "xref", String.valueOf(order.id),
                "marketOrderNumber", order.marketOrderNumber, "username", order.username);
    }

    static AlertProxy alert(StubState.Alert alert) {
        return Props.create(AlertProxy.class,
                "id", alert.id, "alertType", alert.type, "active", alert.active, "description", alert.description,
                "instrumentId", alert.instrument.id, "securityCode", alert.instrument.code,
                "exchange", alert.instrument.listingExchange,
                "conditionField", alert.conditionField, "conditionOperator", alert.conditionOperator,
                "conditionValue", alert.conditionValue, "lastTriggerDate", alert.lastTriggered,
                "notifyByEmail", alert.email, "notifyBySMS", alert.sms);
    }

    static InstoFastCodeProxy fastCode(StubState.FastCode fastCode) {
        return Props.create(InstoFastCodeProxy.class,
                "fastCode", fastCode.code, "description", fastCode.account.name,
                "intermediaryId", fastCode.intermediaryId, "accountId", accountId(fastCode.account),
                "orderPlacers", fastCode.placers.stream().map(placer -> Props.create(InstoFastCodeOrderPlacerProxy.class,
                        "orderPlacer", placer, "default", placer.equals(fastCode.defaultPlacer))).toList());
    }

    static TradingResultProxy result(boolean success, List<String> messages) {
        return Props.create(TradingResultProxy.class, "success", success, "messages", messages);
    }
}
