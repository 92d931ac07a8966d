/*
 * Holds the live price state of one instrument as a set of observable values and folds incremental
 * market-data push messages into them. Each updateFromPush overload copies only the fields present
 * in the message, so values a push does not carry keep what earlier pushes set, and reset clears
 * most of them back to null. The index flag, fixed at construction, decides which fields a price
 * push may set and how the points and percentage change are derived. The vwap value is never
 * pushed; it is bound at construction to a VwapBinding over turnoverValue and turnover.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.jfx.observable.LiteBooleanObservable;
import au.com.bravitro.trademax.client.jfx.observable.LiteObjectObservable;
import au.com.bravitro.trademax.client.jfx.observable.LiteStringObservable;
import au.com.bravitro.trademax.client.jfx.property.LiteObjectProperty;
import au.com.bravitro.trademax.client.marketdata.support.ChangingObjectProperty;
import au.com.bravitro.trademax.client.support.Disposable;

import com.dionglobal.trademax.common.util.BigDecimalUtils;
import com.dionglobal.trademax.mdp.protocol.MDPIndexData;
import com.dionglobal.trademax.mdp.protocol.MDPPriceData;
import com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableStringValue;

public class PriceData implements Disposable {

    /**
     * Source of the instrument id, exchange market and currency code returned by the getters
     * below; assigned once in the constructor.
     */
    private final InstrumentCode instrumentCode;

    /**
     * Best bid and ask prices and their quantities; for an index neither push overload ever sets
     * bestBid or bestAsk.
     */
    private final ChangingObjectProperty<BigDecimal> bestBid = new ChangingObjectProperty<BigDecimal>();
    private final ChangingObjectProperty<BigDecimal> bestAsk = new ChangingObjectProperty<BigDecimal>();
    private final ChangingObjectProperty<Long> bidQuantityProperty = new ChangingObjectProperty<Long>();
    private final ChangingObjectProperty<Long> askQuantityProperty = new ChangingObjectProperty<Long>();

    /**
     * Not cleared by reset, unlike the bid and ask quantities, so these keep their last pushed
     * values across a reset.
     */
    private final ChangingObjectProperty<Long> bestBidVolume = new ChangingObjectProperty<Long>();
    private final ChangingObjectProperty<Long> bestAskVolume = new ChangingObjectProperty<Long>();

    private final ChangingObjectProperty<BigDecimal> last = new ChangingObjectProperty<BigDecimal>();
    private final LiteObjectObservable<BigDecimal> high = new LiteObjectObservable<BigDecimal>();
    private final LiteObjectObservable<BigDecimal> open = new LiteObjectObservable<BigDecimal>();
    private final LiteObjectObservable<BigDecimal> low = new LiteObjectObservable<BigDecimal>();
    private final LiteObjectObservable<BigDecimal> close = new LiteObjectObservable<BigDecimal>();

    private final LiteObjectObservable<Long> turnover = new LiteObjectObservable<Long>();
    private final LiteObjectObservable<BigDecimal> turnoverValue = new LiteObjectObservable<BigDecimal>();
    private final LiteObjectObservable<BigDecimal> pointsChange = new LiteObjectObservable<BigDecimal>();
    private final LiteObjectObservable<BigDecimal> percentageChange = new LiteObjectObservable<BigDecimal>();
    /**
     * Exposed only as a read-only ObservableObjectValue; its value follows the binding set in the
     * constructor rather than any direct set.
     */
    private final LiteObjectProperty<BigDecimal> vwap = new LiteObjectProperty<BigDecimal>();
    private final LiteObjectObservable<Long> openInterest = new LiteObjectObservable<Long>();
    private final LiteObjectObservable<Date> issuedAt = new LiteObjectObservable<Date>();

    private final LiteStringObservable priceStatusType = new LiteStringObservable();
    /**
     * Turns true on the first push of either kind and, since reset does not touch it, stays true
     * afterwards.
     */
    private final LiteBooleanObservable updated = new LiteBooleanObservable();

    private final LiteObjectObservable<Date> priceUpdateDateIntl = new LiteObjectObservable<Date>();

    /**
     * Assigned only in the constructor; it selects the index or non-index branch of the price
     * push.
     */
    private boolean index;

    public PriceData(final InstrumentCode instrumentCode, final boolean index) {
        this.instrumentCode = instrumentCode;
        this.index = index;

        // Turnover and turnoverValue are set only by price pushes for non-index instruments, so
        // for an index this binding stays null.
        this.vwap.bind(new VwapBinding(turnoverValue, turnover));
    }

    /**
     * Leaves bestBidVolume, bestAskVolume, issuedAt, the index flag and updated untouched; vwap
     * follows its cleared inputs to null instead of being set here.
     */
    public void reset() {
        bidQuantityProperty.set(null);
        bestBid.set(null);
        bestAsk.set(null);
        askQuantityProperty.set(null);
        last.set(null);
        high.set(null);
        open.set(null);
        low.set(null);
        close.set(null);
        turnover.set(null);
        turnoverValue.set(null);
        pointsChange.set(null);
        percentageChange.set(null);
        // Open interest goes back to 0 rather than null, the same value a price push without open
        // interest writes.
        openInterest.set(0L);
        priceStatusType.set(null);
        priceUpdateDateIntl.set(null);
    }

    public InstrumentId getInstrumentId() {
        return instrumentCode.getInstrumentId();
    }

    public ExchangeMarket getExchangeMarket() {
        return instrumentCode.getExchangeMarket();
    }

    public String getCurrencyCode() {
        return instrumentCode.getCurrencyCode();
    }

    public InstrumentCode getInstrumentCode() {
        return instrumentCode;
    }

    public ChangingObjectProperty<Long> bidQuantityProperty() {
        return bidQuantityProperty;
    }

    public ChangingObjectProperty<BigDecimal> bestBidProperty() {
        return bestBid;
    }

    public ChangingObjectProperty<Long> askQuantityProperty() {
        return askQuantityProperty;
    }

    public ChangingObjectProperty<BigDecimal> bestAskProperty() {
        return bestAsk;
    }

    public ChangingObjectProperty<Long> bestBidVolume() {
        return bestBidVolume;
    }

    public ChangingObjectProperty<Long> bestAskVolume() {
        return bestAskVolume;
    }

    public ChangingObjectProperty<BigDecimal> lastProperty() {
        return last;
    }

    public ObservableObjectValue<BigDecimal> highProperty() {
        return high;
    }

    public ObservableObjectValue<BigDecimal> lowProperty() {
        return low;
    }

    public ObservableObjectValue<BigDecimal> openProperty() {
        return open;
    }

    public ObservableObjectValue<BigDecimal> closeProperty() {
        return close;
    }

    public ObservableObjectValue<Long> turnoverProperty() {
        return turnover;
    }

    public ObservableObjectValue<Long> openInterestProperty() {
        return openInterest;
    }

    public ObservableObjectValue<BigDecimal> turnoverValueProperty() {
        return turnoverValue;
    }

    public ObservableObjectValue<BigDecimal> pointsChangeProperty() {
        return pointsChange;
    }

    public ObservableObjectValue<BigDecimal> percentageChangeProperty() {
        return percentageChange;
    }

    public ObservableObjectValue<BigDecimal> vwapProperty() {
        return vwap;
    }

    public ObservableBooleanValue updatedProperty() {
        return updated;
    }

    public ObservableObjectValue<Date> issuedAtProperty() {
        return issuedAt;
    }

    public ObservableStringValue priceStatusTypeProperty() {
        return priceStatusType;
    }

    public ObservableObjectValue<Date> priceUpdateDateIntlProperty() {
        return priceUpdateDateIntl;
    }

    /**
     * Index pushes carry only last, low, high and points change; no percentage change is derived
     * here, only in the price-push overload.
     */
    public void updateFromPush(final MDPIndexData indexData) {
        if (indexData.hasLast()) {
            last.set(DataTypeUtils.decodeBigDecimal(indexData.getLast()));
        }
        if (indexData.hasLow()) {
            low.set(DataTypeUtils.decodeBigDecimal(indexData.getLow()));
        }
        if (indexData.hasHigh()) {
            high.set(DataTypeUtils.decodeBigDecimal(indexData.getHigh()));
        }
        if (indexData.hasPointsChangeSinceOpen()) {
            pointsChange.set(DataTypeUtils.decodeBigDecimal(indexData.getPointsChangeSinceOpen()));
        }

        if (!updated.get()) {
            updated.set(true);
        }

    }

    /**
     * Last and close are assigned before the change figures below, so the derivation uses this
     * push's values where present and otherwise the ones held from earlier pushes.
     */
    public void updateFromPush(final MDPPriceData priceData) {
        if (priceData.hasIssuedAt()) {
            issuedAt.setValue(DataTypeUtils.decodeDate(priceData.getIssuedAt()));
        }
        if (priceData.hasBidQuantity()) {
            bidQuantityProperty.set(priceData.getBidQuantity());
        }
        if (priceData.hasAskQuantity()) {
            askQuantityProperty.set(priceData.getAskQuantity());
        }
        if (priceData.hasBestAskVolume()) {
            bestAskVolume.set(priceData.getBestAskVolume());
        }
        if (priceData.hasBestBidVolume()) {
            bestBidVolume.set(priceData.getBestBidVolume());
        }
        if (priceData.hasLastPrice()) {
            last.set(DataTypeUtils.decodeBigDecimal(priceData.getLastPrice()));
        }
        if (priceData.hasHighPrice()) {
            high.set(DataTypeUtils.decodeBigDecimal(priceData.getHighPrice()));
        }
        if (priceData.hasLowPrice()) {
            low.set(DataTypeUtils.decodeBigDecimal(priceData.getLowPrice()));
        }
        if (priceData.hasOpeningPrice()) {
            open.set(DataTypeUtils.decodeBigDecimal(priceData.getOpeningPrice()));
        }
        if (priceData.hasClosingPrice()) {
            close.set(DataTypeUtils.decodeBigDecimal(priceData.getClosingPrice()));
        }
        // Unlike the other fields, open interest is written on every push, falling back to 0 when
        // the message lacks it.
        openInterest.set(priceData.hasOpenInterest() ? priceData.getOpenInterest() : 0L);

        if (!index) {
            if (priceData.hasBestBid()) {
                bestBid.set(DataTypeUtils.decodeBigDecimal(priceData.getBestBid()));
            }
            if (priceData.hasBestAsk()) {
                bestAsk.set(DataTypeUtils.decodeBigDecimal(priceData.getBestAsk()));
            }

            if (priceData.hasTurnover()) {
                turnover.set(priceData.getTurnover());
            }
            if (priceData.hasTurnoverValue()) {
                turnoverValue.set(DataTypeUtils.decodeBigDecimal(priceData.getTurnoverValue()));
            }

            // Without a pushed points change it is derived as last minus close; e.g. last 10.50
            // and close 10.00 give 0.50.
            if (!priceData.hasPointsChangeSinceOpen()) {
                if (close.get() != null && last.get() != null) {
                    pointsChange.set(last.get().subtract(close.get()));
                }
                // Runs even when the line above did not, so a points change held from an earlier
                // push is reused. Divide with only a rounding mode keeps the dividend's scale,
                // hence the scaling before the point is moved: with four places, 0.50 becomes
                // 0.5000, then 50.00, and dividing by close 10.00 gives 5.00 percent.
                if (close.get() != null && pointsChange.get() != null) {
                    final BigDecimal scaledPointsChange = BigDecimalUtils.scale(pointsChange.get(), 4);
                    percentageChange.set(scaledPointsChange.movePointRight(2).divide(close.get(), RoundingMode.HALF_EVEN));
                }
            } else {
                // A pushed points change is taken as is, and the percentage only when it is pushed
                // too; otherwise the percentage keeps its earlier value.
                pointsChange.set(DataTypeUtils.decodeBigDecimal(priceData.getPointsChangeSinceOpen()));
                if (priceData.hasPercentageChange()) {
                    percentageChange.set(DataTypeUtils.decodeBigDecimal(priceData.getPercentageChange()));
                }
            }
        } else {
            // An index price push ignores best bid, best ask, turnover and turnover value, and
            // never reads close.
            if (priceData.hasPointsChangeSinceOpen()) {
                pointsChange.set(DataTypeUtils.decodeBigDecimal(priceData.getPointsChangeSinceOpen()));
            }
            // For an index the reference price is derived as last minus points change
            if (last.get() != null && pointsChange.get() != null) {
                // Computed on every push while both values are held, whether or not this push
                // carried a points change. E.g. last 5100 and points change 100 give a base of
                // 5000; 100.0000 becomes 10000.00 and the division gives 2.00 percent.
                final BigDecimal scaledPointsChange = BigDecimalUtils.scale(pointsChange.get(), 4);
                percentageChange.set(scaledPointsChange.movePointRight(2).divide(last.get().subtract(pointsChange.get()), RoundingMode.HALF_EVEN));
            }
        }

        // Replaced on every push: a push without a status clears it to null instead of keeping the
        // old one.
        if (priceData.hasPriceStatusType()) {
            priceStatusType.setValue(priceData.getPriceStatusType());
        } else {
            priceStatusType.setValue(null);
        }

        if (!updated.get()) {
            updated.set(true);
        }

        // Written after updated, making it the last field a price push touches.
        if (priceData.hasPriceUpdateDateIntl()) {
            priceUpdateDateIntl.set(DataTypeUtils.decodeDate(priceData.getPriceUpdateDateIntl()));
        }
    }

    @Override
    public void dispose() {
    }

}
