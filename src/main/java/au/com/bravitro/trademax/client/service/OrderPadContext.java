package au.com.bravitro.trademax.client.service;

import au.com.bravitro.trademax.client.context.Request;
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
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;

import java.util.List;

/**
 * What the order pads look up on the server.
 */
public interface OrderPadContext {

    /** Brokerage, validity and style defaults; a null account means a broker account. */
    Request<OrderPadDefaultsProxy> getDefaults(ExchangeMarket exchangeMarket, AccountIdProxy accountId,
            List<OrderLegProxy> legs, SideTypeProxy side);

    /** Every brokerage scale; the pad shows those of the defaults' scale type. */
    Request<List<OrderPadBrokerageScaleProxy>> getBrokerageScales();

    Request<List<OrderPadAdminFeeScaleProxy>> getAdminFeeScales();

    /** Placers of the account (all placers for a null account) matching the query. */
    Request<List<String>> getPlacers(AccountIdProxy accountId, String query);

    /** Users an order can be taken by, matching the query, at most max of them. */
    Request<List<UserProxy>> searchTakenBy(String query, int max);

    Request<List<InstoFastCodeProxy>> getInstoFastCodes();

    Request<PermittedOrderTypesProxy> getPermittedOrderTypes();

    /** The account's regulatory defaults (capacity, directed wholesale, origin, intermediary). */
    Request<RegulatoryDataProxy> getRegulatoryDefaults(AccountIdProxy accountId);
}
