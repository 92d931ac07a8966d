/*
 * An immutable key that identifies priced data by instrument id, exchange market and currency. It
 * is built directly or from an MDPInstrumentCode push. Equality and hashing cover all three parts,
 * so instances can serve as map and set keys.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import com.dionglobal.trademax.mdp.protocol.MDPInstrumentCode;

import java.util.Objects;

/**
 * An instrument as quoted on one exchange market in one currency: the key of price data.
 */
public final class InstrumentCode {

    private final InstrumentId instrumentId;
    private final ExchangeMarket exchangeMarket;
    private final String currencyCode;

    public InstrumentCode(InstrumentId instrumentId, ExchangeMarket exchangeMarket, String currencyCode) {
        this.instrumentId = instrumentId;
        this.exchangeMarket = exchangeMarket;
        this.currencyCode = currencyCode;
    }

    public static InstrumentCode fromPush(MDPInstrumentCode code) {
        // The push's instrument id goes through InstrumentId.forId, so a null id gives a null
        // instrumentId part.
        return new InstrumentCode(InstrumentId.forId(code.getInstrumentId().getId()),
                ExchangeMarket.fromPush(code.getExchangeMarket()), code.getCurrencyCode());
    }

    public InstrumentId getInstrumentId() {
        return instrumentId;
    }

    public ExchangeMarket getExchangeMarket() {
        return exchangeMarket;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InstrumentCode)) {
            return false;
        }
        InstrumentCode other = (InstrumentCode) o;
        // Markets are compared by reference, while ids and currency codes use Objects.equals, so
        // two null parts count as equal.
        return Objects.equals(instrumentId, other.instrumentId) && exchangeMarket == other.exchangeMarket
                && Objects.equals(currencyCode, other.currencyCode);
    }

    @Override
    public int hashCode() {
        // Uses the same three parts as equals, keeping equal keys in the same hash bucket.
        return Objects.hash(instrumentId, exchangeMarket, currencyCode);
    }

    @Override
    public String toString() {
        // Joins the three parts with colons, printing "null" for any missing part.
        return instrumentId + ":" + exchangeMarket + ":" + currencyCode;
    }
}
