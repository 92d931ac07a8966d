package au.com.bravitro.trademax.client.domain.types;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

/**
 * Where an order is routed. ASX_ALGO takes algorithmic (strategy) orders.
 */
public enum OrderDestinationTypeProxy {
    ASX_TRADE(EnumSet.of(ExchangeMarket.ASX, ExchangeMarket.AU), null),
    CHIX(EnumSet.of(ExchangeMarket.CXA, ExchangeMarket.AU), null),
    BEST(EnumSet.of(ExchangeMarket.AU), null),
    ASX_ALGO(EnumSet.of(ExchangeMarket.ASX), StrategyTypeProxy.VWAP);

    /** Declaration order: ASX_TRADE, CHIX, BEST, ASX_ALGO. */
    public static final Comparator<OrderDestinationTypeProxy> PRIORITY_COMPARATOR = Comparator.naturalOrder();

    private final Collection<ExchangeMarket> tradeableExchangeMarkets;

    private final StrategyTypeProxy defaultAlgoStrategy;

    OrderDestinationTypeProxy(EnumSet<ExchangeMarket> tradeableExchangeMarkets, StrategyTypeProxy defaultAlgoStrategy) {
        this.tradeableExchangeMarkets = Collections.unmodifiableSet(tradeableExchangeMarkets);
        this.defaultAlgoStrategy = defaultAlgoStrategy;
    }

    public Collection<ExchangeMarket> getTradeableExchangeMarkets() {
        return tradeableExchangeMarkets;
    }

    /** False for null. */
    public static boolean supportsAlgos(OrderDestinationTypeProxy destination) {
        return destination != null && destination.defaultAlgoStrategy != null;
    }

    /** The strategy an algo order gets when none was chosen; null when the destination has no algos. */
    public static StrategyTypeProxy getDefaultAlgoStrategy(OrderDestinationTypeProxy destination) {
        return destination == null ? null : destination.defaultAlgoStrategy;
    }
}
