/*
 * Carries one instrument search hit. When made by EntityProxy.createProxy, each xxxProperty() and
 * its getXxx() read the same stored value. Util turns the security code and listing exchange into
 * one display code.
 */
package au.com.bravitro.trademax.client.domain;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;

import javafx.beans.property.ObjectProperty;

public interface InstrumentSearchResultProxy extends EntityProxy {

    ObjectProperty<Integer> instrumentIdProperty();
    Integer getInstrumentId();

    ObjectProperty<String> securityCodeProperty();
    String getSecurityCode();

    ObjectProperty<String> descriptionProperty();
    String getDescription();

    ObjectProperty<Exchange> listingExchangeProperty();
    Exchange getListingExchange();

    class Util {

        /**
         * Util holds only static helpers, so it is never instantiated.
         */
        private Util() {
        }

        /** Security code and listing exchange display name, e.g. "BHP.ASX". */
        public static String getSecurityAndExchangeCode(InstrumentSearchResultProxy result) {
            Exchange exchange = result.getListingExchange();
            // A null exchange leaves a trailing dot, so "BHP" with no exchange gives "BHP.". A
            // null security code prints as "null" through string concatenation.
            return result.getSecurityCode() + "." + (exchange != null ? exchange.getDisplayName() : "");
        }
    }
}
