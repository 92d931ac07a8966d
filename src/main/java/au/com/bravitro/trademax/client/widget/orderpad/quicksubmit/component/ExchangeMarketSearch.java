package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import javafx.collections.ObservableList;
import javafx.util.StringConverter;

/**
 * Finds markets among the current options; AU is shown and found as "BEST".
 */
public class ExchangeMarketSearch extends EnumOptionSearch<ExchangeMarket> {

    public ExchangeMarketSearch(ObservableList<ExchangeMarket> options) {
        super(options, new StringConverter<ExchangeMarket>() {
            @Override
            public String toString(ExchangeMarket market) {
                if (market == null) {
                    return "";
                }
                return market == ExchangeMarket.AU ? "BEST" : market.getDisplayName();
            }

            @Override
            public ExchangeMarket fromString(String text) {
                return null;
            }
        });
    }
}
