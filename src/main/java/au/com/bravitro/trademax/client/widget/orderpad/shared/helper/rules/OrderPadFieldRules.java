package au.com.bravitro.trademax.client.widget.orderpad.shared.helper.rules;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.Order.ClientOrderType;
import au.com.bravitro.trademax.client.orders.Order.TimeValidityType;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Which validities and optional quantity fields an order may use for its destination, market
 * and order type.
 */
public class OrderPadFieldRules {

    /**
     * Market-to-limit orders cannot rest, so they get IOC, FOK and GFD only. Other types get
     * every validity, except that GTC on Chi-X (directly, or through BEST when Chi-X is the best
     * resting destination) needs Chi-X GTC to be enabled.
     */
    public Collection<TimeValidityType> getSupportedValidities(OrderDestinationTypeProxy orderDestination,
            ExchangeMarket exchangeMarket, ClientOrderType orderType, boolean chixGtcEnabled,
            OrderDestinationTypeProxy bestRestingDestination) {
        if (orderType == ClientOrderType.MARKET_TO_LIMIT) {
            return EnumSet.of(TimeValidityType.IMMEDIATE_OR_CANCEL, TimeValidityType.FILL_OR_KILL, TimeValidityType.GOOD_FOR_DAY);
        }
        EnumSet<TimeValidityType> validities = EnumSet.allOf(TimeValidityType.class);
        boolean restsOnChix = orderDestination == OrderDestinationTypeProxy.CHIX
                || (orderDestination == OrderDestinationTypeProxy.BEST && bestRestingDestination == OrderDestinationTypeProxy.CHIX);
        if (restsOnChix && !chixGtcEnabled) {
            validities.remove(TimeValidityType.GOOD_TIL_CANCEL);
        }
        return validities;
    }

    /**
     * GOOD_FOR_DAY when supported, else the first supported validity, else null.
     */
    public TimeValidityType getDefaultValidity(OrderDestinationTypeProxy orderDestination,
            ExchangeMarket exchangeMarket, ClientOrderType orderType, boolean chixGtcEnabled,
            OrderDestinationTypeProxy bestRestingDestination) {
        Collection<TimeValidityType> validities = getSupportedValidities(orderDestination, exchangeMarket, orderType,
                chixGtcEnabled, bestRestingDestination);
        if (validities.contains(TimeValidityType.GOOD_FOR_DAY)) {
            return TimeValidityType.GOOD_FOR_DAY;
        }
        return validities.isEmpty() ? null : validities.iterator().next();
    }

    /**
     * Only lit limit orders sent straight to ASX TradeMatch or Chi-X may show part of their size.
     */
    public boolean supportsDisplayedQuantity(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, Order.TimeValidityType validity) {
        return isLitLimitOnExchange(orderDestination, orderType);
    }

    public boolean supportsUndisclosed(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, Order.TimeValidityType validity) {
        return isLitLimitOnExchange(orderDestination, orderType);
    }

    /**
     * Minimum execution quantities apply to the dark types only.
     */
    public boolean supportsMinimumExecutionQuantity(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, Order.TimeValidityType validity) {
        return isDark(orderType);
    }

    public boolean supportsSingleFillMinimumQuantity(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, Order.TimeValidityType validity) {
        return isDark(orderType);
    }

    private static boolean isLitLimitOnExchange(OrderDestinationTypeProxy orderDestination, ClientOrderType orderType) {
        return orderType == ClientOrderType.LIMIT
                && (orderDestination == OrderDestinationTypeProxy.ASX_TRADE || orderDestination == OrderDestinationTypeProxy.CHIX);
    }

    private static boolean isDark(ClientOrderType orderType) {
        return orderType == ClientOrderType.DARK_LIMIT || orderType == ClientOrderType.PEGGED_MID;
    }
}
