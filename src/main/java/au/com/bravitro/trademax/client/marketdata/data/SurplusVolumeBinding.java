/*
 * Computes a signed quantity for one instrument from its EquilibriumPrice entry in the market data
 * map picked by exchange market and currency code. The binding depends on that entry's five
 * properties and on the map itself: the constructor binds to the entry present at creation and
 * registers a weak map listener, the listener rebinds whenever an entry for this instrument is
 * added or removed, and dispose removes the listener and unbinds whichever entry is in the map at
 * that moment. The value is recomputed by re-reading the map, so no entry reference is kept.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.support.listener.ListenerUtils;
import au.com.bravitro.trademax.client.support.listener.RemoveHandler;

import com.dionglobal.trademax.common.util.BigDecimalUtils;

import java.math.BigDecimal;

import javafx.beans.binding.ObjectBinding;
import javafx.collections.MapChangeListener;
import javafx.collections.WeakMapChangeListener;

public class SurplusVolumeBinding extends ObjectBinding<Long> {

    private final InstrumentId instrumentId;
    private final ExchangeMarket exchangeMarket;
    private final String currencyCode;

    private final MarketData marketData;

    /**
     * Changes for other instruments are ignored. A replaced entry reports both an addition and a
     * removal, so within one change the new entry is bound and the old one unbound.
     */
    private final MapChangeListener<InstrumentId, EquilibriumPrice> listener = new MapChangeListener<InstrumentId, EquilibriumPrice>() {
        @Override
        public void onChanged(final Change<? extends InstrumentId, ? extends EquilibriumPrice> change) {
            if (change.getKey().equals(instrumentId)) {
                if (change.wasAdded()) {
                    final EquilibriumPrice equilibriumPriceAdded = change.getValueAdded();
                    bind(equilibriumPriceAdded.equilibriumPriceProperty(),
                            equilibriumPriceAdded.bestAskPremiumProperty(),
                            equilibriumPriceAdded.bestAskQuantityProperty(),
                            equilibriumPriceAdded.bestBidPremiumProperty(),
                            equilibriumPriceAdded.bestBidQuantityProperty());
                    // Needed because the map lookup in computeValue is not itself a dependency;
                    // without it a value cached before the entry appeared would remain.
                    invalidate();
                }
                if (change.wasRemoved()) {
                    final EquilibriumPrice equilibriumPriceRemoved = change.getValueRemoved();
                    unbind(equilibriumPriceRemoved.equilibriumPriceProperty(),
                            equilibriumPriceRemoved.bestAskPremiumProperty(),
                            equilibriumPriceRemoved.bestAskQuantityProperty(),
                            equilibriumPriceRemoved.bestBidPremiumProperty(),
                            equilibriumPriceRemoved.bestBidQuantityProperty());
                    // A removed entry without a replacement leaves no value, so the cached one is
                    // dropped too.
                    invalidate();
                }
            }
        }
    };
    /**
     * The map holds the listener only weakly; the listener field is the strong reference, so the
     * listener lives exactly as long as this binding and the map does not keep the binding alive.
     */
    private final WeakMapChangeListener<InstrumentId, EquilibriumPrice> weakListener = new WeakMapChangeListener<InstrumentId, EquilibriumPrice>(listener);

    /**
     * Removed and set to null in dispose, so a second dispose does not remove the listener again.
     */
    private RemoveHandler marketDataRemoveHandle;

    public SurplusVolumeBinding(final InstrumentId instrumentId,
                                final ExchangeMarket exchangeMarket,
                                final String currencyCode,
                                final MarketData marketData) {
        this.instrumentId = instrumentId;
        this.exchangeMarket = exchangeMarket;
        this.currencyCode = currencyCode;
        this.marketData = marketData;

        // There may be no entry yet; the value is then null until the listener sees one added.
        final EquilibriumPrice equilibriumPrice = marketData.getEquilibriumPrices(exchangeMarket, currencyCode).get(instrumentId);
        if (equilibriumPrice != null) {
            bind(equilibriumPrice.equilibriumPriceProperty(),
                    equilibriumPrice.bestAskPremiumProperty(),
                    equilibriumPrice.bestAskQuantityProperty(),
                    equilibriumPrice.bestBidPremiumProperty(),
                    equilibriumPrice.bestBidQuantityProperty());
        }

        marketDataRemoveHandle = ListenerUtils.addListener(
                marketData.getEquilibriumPrices(exchangeMarket, currencyCode),
                weakListener);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (marketDataRemoveHandle != null) {
            marketDataRemoveHandle.remove();
            marketDataRemoveHandle = null;
        }
        // Unbinds the entry currently in the map, which is the one the listener left bound as
        // entries came and went.
        final EquilibriumPrice equilibriumPrice = marketData.getEquilibriumPrices(exchangeMarket, currencyCode).get(instrumentId);
        if (equilibriumPrice != null) {
            unbind(equilibriumPrice.equilibriumPriceProperty(),
                    equilibriumPrice.bestAskPremiumProperty(),
                    equilibriumPrice.bestAskQuantityProperty(),
                    equilibriumPrice.bestBidPremiumProperty(),
                    equilibriumPrice.bestBidQuantityProperty());
        }
    }

    // Positive for a bid-side surplus, negative for an ask-side surplus
    @Override
    protected Long computeValue() {
        final EquilibriumPrice ep = marketData.getEquilibriumPrices(exchangeMarket, currencyCode).get(instrumentId);
        if (ep != null) {
            if (ep.equilibriumPriceProperty().get() != null) {
                // The bid side is checked first, so if the equilibrium price equals both premiums
                // the bid quantity wins. E.g. equilibrium 10.00 with bid premium 10.00 and bid
                // quantity 500 gives 500; with only the ask premium at 10.00 and ask quantity 300
                // it gives -300.
                if (ep.bestBidPremiumProperty().get() != null && BigDecimalUtils.isEqualCompare(ep.equilibriumPriceProperty().get(), ep.bestBidPremiumProperty().get())) {
                    return ep.bestBidQuantityProperty().get();
                } else if (ep.bestAskPremiumProperty().get() != null && BigDecimalUtils.isEqualCompare(ep.equilibriumPriceProperty().get(), ep.bestAskPremiumProperty().get())) {
                    return -ep.bestAskQuantityProperty().get();
                }
                // An equilibrium price matching neither premium, or with both premiums null,
                // yields 0 rather than null.
                return 0L;
            } else {
                // Null, as distinct from 0, marks that the entry has no equilibrium price; the
                // same holds when there is no entry at all.
                return null;
            }
        } else {
            return null;
        }
    }
}
