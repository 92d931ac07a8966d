/*
 * Feeds a given list of insto fast codes, with each one's fast code as its text, to OptionSearch.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.domain.InstoFastCodeProxy;
import au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component.OptionSearch;

import java.util.List;

public class InstoFastCodeSearch extends OptionSearch<InstoFastCodeProxy> {

    public InstoFastCodeSearch(List<InstoFastCodeProxy> fastCodes) {
        super(fastCodes, InstoFastCodeProxy::getFastCode);
    }
}
