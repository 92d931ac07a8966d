package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.domain.InstoFastCodeProxy;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds fast codes by a case-insensitive prefix of the code. A code equal to the query is the
 * top hit.
 */
public class InstoFastCodeSearch implements SuggestBoxSearch<InstoFastCodeProxy> {

    private final List<InstoFastCodeProxy> fastCodes;

    public InstoFastCodeSearch(List<InstoFastCodeProxy> fastCodes) {
        this.fastCodes = fastCodes;
    }

    @Override
    public void findMatches(String query, int maxResults, Callback<InstoFastCodeProxy> callback) {
        List<Suggestion<InstoFastCodeProxy>> suggestions = new ArrayList<>();
        String upperQuery = query.trim().toUpperCase();
        for (InstoFastCodeProxy fastCode : fastCodes) {
            String code = codeOf(fastCode);
            if (code.toUpperCase().startsWith(upperQuery)) {
                suggestions.add(new FastCodeSuggestion(fastCode, code.equalsIgnoreCase(query.trim())));
                if (suggestions.size() >= maxResults) {
                    break;
                }
            }
        }
        callback.onSuggestionsReady(query, new Response<InstoFastCodeProxy>(this, suggestions, false));
    }

    @Override
    public void findExact(String query, FindExactCallback<InstoFastCodeProxy> callback) {
        InstoFastCodeProxy match = null;
        for (InstoFastCodeProxy fastCode : fastCodes) {
            if (codeOf(fastCode).equalsIgnoreCase(query.trim())) {
                match = fastCode;
                break;
            }
        }
        callback.onComplete(match);
    }

    private static String codeOf(InstoFastCodeProxy fastCode) {
        String code = fastCode.fastCodeProperty().getValue();
        return code != null ? code : "";
    }

    private static class FastCodeSuggestion implements Suggestion<InstoFastCodeProxy> {
        private final InstoFastCodeProxy fastCode;
        private final boolean topHit;

        FastCodeSuggestion(InstoFastCodeProxy fastCode, boolean topHit) {
            this.fastCode = fastCode;
            this.topHit = topHit;
        }

        /**
         * The code with its intermediary, e.g. "FC1 (INT123)".
         */
        @Override
        public String getSuggestionText() {
            String intermediaryId = fastCode.getIntermediaryId();
            return intermediaryId != null ? codeOf(fastCode) + " (" + intermediaryId + ")" : codeOf(fastCode);
        }

        @Override
        public String getReplacementText() {
            return codeOf(fastCode);
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public InstoFastCodeProxy getUnderlyingObject() {
            return fastCode;
        }
    }
}
