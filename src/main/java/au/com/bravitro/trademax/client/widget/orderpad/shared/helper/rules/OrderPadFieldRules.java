package au.com.bravitro.trademax.client.widget.orderpad.shared.helper.rules;

import static au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy.ASX_TRADE;
import static au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy.BEST;
import static au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy.CHIX;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.orders.Order.ClientOrderType;
import au.com.bravitro.trademax.client.orders.Order.TimeValidityType;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The validities and optional quantity fields an order may use for its destination, market and type.
 */
public class OrderPadFieldRules {

    /**
     * Market-to-limit orders cannot rest (IOC, FOK, GFD); good-til-cancelled resting on Chi-X (directly
     * or as BEST's resting destination) needs Chi-X GTC enabled; otherwise every validity.
     */
    public Collection<TimeValidityType> getSupportedValidities(OrderDestinationTypeProxy orderDestination,
            ExchangeMarket exchangeMarket, ClientOrderType orderType, boolean chixGtcEnabled,
            OrderDestinationTypeProxy bestRestingDestination) {
        if (orderType == ClientOrderType.MARKET_TO_LIMIT) {
            return EnumSet.of(TimeValidityType.IMMEDIATE_OR_CANCEL, TimeValidityType.FILL_OR_KILL, TimeValidityType.GOOD_FOR_DAY);
        }
        EnumSet<TimeValidityType> validities = EnumSet.allOf(TimeValidityType.class);
        if (!chixGtcEnabled && (orderDestination == CHIX || orderDestination == BEST && bestRestingDestination == CHIX)) {
            validities.remove(TimeValidityType.GOOD_TIL_CANCEL);
        }
        return validities;
    }

    /** Every order may be good for the day. */
    public TimeValidityType getDefaultValidity(OrderDestinationTypeProxy orderDestination,
            ExchangeMarket exchangeMarket, ClientOrderType orderType, boolean chixGtcEnabled,
            OrderDestinationTypeProxy bestRestingDestination) {
        return TimeValidityType.GOOD_FOR_DAY;
    }

    /** Only lit limit orders sent straight to ASX TradeMatch or Chi-X may show part of their size. */
    public boolean supportsDisplayedQuantity(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, TimeValidityType validity) {
        return orderType == ClientOrderType.LIMIT && (orderDestination == ASX_TRADE || orderDestination == CHIX);
    }

    public boolean supportsUndisclosed(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, TimeValidityType validity) {
        return supportsDisplayedQuantity(orderDestination, exchangeMarket, orderType, validity);
    }

    /** Minimum execution quantities apply to the dark types only. */
    public boolean supportsMinimumExecutionQuantity(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, TimeValidityType validity) {
        return orderType == ClientOrderType.DARK_LIMIT || orderType == ClientOrderType.PEGGED_MID;
    }

    public boolean supportsSingleFillMinimumQuantity(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket,
            ClientOrderType orderType, TimeValidityType validity) {
        return supportsMinimumExecutionQuantity(orderDestination, exchangeMarket, orderType, validity);
    }
}
