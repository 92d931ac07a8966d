package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import java.math.BigDecimal;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

/**
 * The wire form of an instrument; client.marketdata.data.Instrument wraps one.
 */
public interface InstrumentProxy extends EntityProxy {

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<String> securityCodeProperty();

    ObjectProperty<String> descriptionProperty();

    ObjectProperty<Exchange> listingExchangeProperty();

    ListProperty<ExchangeMarket> exchangeMarketsProperty();

    /** "MARKET:CURRENCY" pairs, e.g. "AU:AUD", "CXA:AUD" */
    ListProperty<String> currencyCodesProperty();

    /** Null for instruments that are not options */
    ObjectProperty<String> optionTypeProperty();

    ObjectProperty<BigDecimal> priceQuotationFactorProperty();

    /** May be null */
    ObjectProperty<BigDecimal> premiumMultiplierProperty();
}
