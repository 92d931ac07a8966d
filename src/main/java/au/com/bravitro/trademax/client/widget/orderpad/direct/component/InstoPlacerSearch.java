package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.search.ServerSearch;
import au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component.OptionSearch;

import java.util.List;

/**
 * The placers of the selected fast code.
 */
public class InstoPlacerSearch extends OptionSearch<String> {

    public InstoPlacerSearch() {
        super(List.of(), placer -> placer);
    }

    public void setPlacers(List<String> placers) {
        options = placers;
    }

    /** A null placer selects nothing and shows no text. */
    public static class InstoPlacerSuggestion extends ServerSearch.Item<String> {
        public InstoPlacerSuggestion(String placer, boolean topHit) {
            super(placer, placer, placer != null ? placer : "", topHit);
        }
    }
}
