// Stand-in for the trading server (which cannot be had): OrderPadContext, what the order pads look up.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AccountIdProxy;
import au.com.bravitro.trademax.client.domain.InstoFastCodeProxy;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadDefaultsProxy;
import au.com.bravitro.trademax.client.domain.orderpad.PermittedOrderTypesProxy;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.trading.RegulatoryDataProxy;
import au.com.bravitro.trademax.client.domain.types.ClientOrderTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.security.ClientPermission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderPadContextImpl extends Services {

    OrderPadContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    /** The account's defaults (a null account: the '*' defaults); option when a leg is an option. */
    public OrderPadDefaultsProxy getDefaults(ExchangeMarket exchangeMarket, AccountIdProxy accountId,
            List<OrderLegProxy> legs, SideTypeProxy side) {
        StubState.Account account = account(accountId);
        StubState.Defaults d = account == null ? null : state().defaults.get(account.number);
        if (d == null) {
            d = state().defaults.get("*");
        }
        boolean option = false;
        if (legs != null) {
            for (OrderLegProxy leg : legs) {
                StubState.Instrument instrument = state().instruments.get(Props.get(leg, "instrumentId"));
                option |= instrument != null && instrument.optionType != null;
            }
        }
        String brokerageCode = d.brokerageCode;
        Object brokerageValue = null;
        if (d.brokerageType.equals("VALUE")) {
            brokerageValue = d.brokerageValue;
        } else if (d.brokerageType.equals("PERCENTAGE")) {
            brokerageCode = d.brokerageValue.toPlainString();
        }
        return Props.create(OrderPadDefaultsProxy.class,
                "brokerageScaleType", d.scaleType,
                "brokerageClass", option ? "OPTION" : d.brokerageClass,
                "brokerageCode", brokerageCode,
                "brokerageValue", brokerageValue,
                "minimumBrokerage", d.minimumBrokerage,
                "adminFeeCode", d.adminFeeCode,
                "gstType", d.gstType,
                "stampDutyType", d.stampDutyType,
                "supportsScale", !d.brokerageType.equals("VALUE"),
                "option", option,
                "timeValidityType", d.validity,
                "orderStyle", d.style,
                "settlementCurrencyCodes", d.settlementCurrencies);
    }

    public List<OrderPadBrokerageScaleProxy> getBrokerageScales() {
        List<OrderPadBrokerageScaleProxy> scales = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : state().brokerageScales.entrySet()) {
            scales.add(Props.create(OrderPadBrokerageScaleProxy.class, "brokerageCode", entry.getKey(),
                    "scaleType", entry.getValue()[0], "description", entry.getValue()[1]));
        }
        return scales;
    }

    public List<OrderPadAdminFeeScaleProxy> getAdminFeeScales() {
        List<OrderPadAdminFeeScaleProxy> fees = new ArrayList<>();
        for (Map.Entry<String, String> entry : state().adminFees.entrySet()) {
            fees.add(Props.create(OrderPadAdminFeeScaleProxy.class, "adminFeeCode", entry.getKey(),
                    "description", entry.getValue()));
        }
        return fees;
    }

    /** The placers of the account's fast codes (of every fast code for a null account). */
    public List<String> getPlacers(AccountIdProxy accountId, String query) {
        StubState.Account account = account(accountId);
        Set<String> placers = new LinkedHashSet<>();
        for (StubState.FastCode fastCode : state().fastCodes) {
            if (account == null || fastCode.account == account) {
                for (String placer : fastCode.placers) {
                    if (matches(placer, query)) {
                        placers.add(placer);
                    }
                }
            }
        }
        return new ArrayList<>(placers);
    }

    public List<UserProxy> searchTakenBy(String query, int max) {
        List<UserProxy> users = new ArrayList<>();
        for (StubState.User user : state().users.values()) {
            if (user.permissions.contains(ClientPermission.TRADE_ACCESS_ORDER_ENTRY)
                    && (matches(user.username, query) || matches(user.name, query))) {
                users.add(Proxies.user(user));
            }
        }
        return limit(users, max);
    }

    public List<InstoFastCodeProxy> getInstoFastCodes() {
        List<InstoFastCodeProxy> codes = new ArrayList<>();
        for (StubState.FastCode fastCode : state().fastCodes) {
            if (fastCode.username.equals(session.username)) {
                codes.add(Proxies.fastCode(fastCode));
            }
        }
        return codes;
    }

    /**
     * "DESTINATION:MARKET:ORDER_TYPE" for every destination, market it trades and order type, less
     * the user's markets not permitted; none without order entry.
     */
    public PermittedOrderTypesProxy getPermittedOrderTypes() {
        StubState.User user = user();
        List<String> entries = new ArrayList<>();
        if (user.permissions.contains(ClientPermission.TRADE_ACCESS_ORDER_ENTRY)) {
            for (OrderDestinationTypeProxy destination : OrderDestinationTypeProxy.values()) {
                for (ExchangeMarket market : destination.getTradeableExchangeMarkets()) {
                    if (!user.deniedMarkets.contains(market)) {
                        for (ClientOrderTypeProxy type : ClientOrderTypeProxy.values()) {
                            entries.add(destination.name() + ":" + market.name() + ":" + type.name());
                        }
                    }
                }
            }
        }
        return Props.create(PermittedOrderTypesProxy.class, "entries", entries);
    }

    /** Agency capacity; a client account is directed wholesale; the fast code's intermediary id. */
    public RegulatoryDataProxy getRegulatoryDefaults(AccountIdProxy accountId) {
        StubState.Account account = account(accountId);
        String intermediaryId = null;
        for (StubState.FastCode fastCode : state().fastCodes) {
            if (account != null && fastCode.account == account) {
                intermediaryId = fastCode.intermediaryId;
            }
        }
        return Props.create(RegulatoryDataProxy.class,
                "capacityOfParticipant", "AGENCY",
                "directedWholesale", account != null && "CLIENT".equals(account.source),
                "orderOrigin", account != null ? account.number : null,
                "intermediaryId", intermediaryId);
    }
}
