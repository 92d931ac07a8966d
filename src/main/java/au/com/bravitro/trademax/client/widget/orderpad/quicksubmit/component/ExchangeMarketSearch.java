package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;

import java.util.List;

/**
 * Markets among the current options; AU is shown and found as "BEST".
 */
public class ExchangeMarketSearch extends OptionSearch<ExchangeMarket> {

    public ExchangeMarketSearch(List<ExchangeMarket> options) {
        super(options, market -> market == ExchangeMarket.AU ? "BEST" : market.getDisplayName());
    }
}
