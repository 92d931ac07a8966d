package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Suggests the placers of the selected fast code by case-insensitive prefix.
 */
public class InstoPlacerSearch implements SuggestBoxSearch<String> {

    private List<String> placers = Collections.emptyList();

    public void setPlacers(List<String> placers) {
        this.placers = placers != null ? new ArrayList<>(placers) : Collections.<String>emptyList();
    }

    @Override
    public void findMatches(String query, int maxResults, Callback<String> callback) {
        List<Suggestion<String>> suggestions = new ArrayList<>();
        String upperQuery = query.trim().toUpperCase();
        for (String placer : placers) {
            if (placer.toUpperCase().startsWith(upperQuery)) {
                suggestions.add(new InstoPlacerSuggestion(placer, placer.equalsIgnoreCase(query.trim())));
                if (suggestions.size() >= maxResults) {
                    break;
                }
            }
        }
        callback.onSuggestionsReady(query, new Response<String>(this, suggestions, false));
    }

    @Override
    public void findExact(String query, FindExactCallback<String> callback) {
        String match = null;
        for (String placer : placers) {
            if (placer.equalsIgnoreCase(query.trim())) {
                match = placer;
                break;
            }
        }
        callback.onComplete(match);
    }

    /**
     * A placer suggestion; a null placer selects nothing and shows an empty text.
     */
    public static class InstoPlacerSuggestion implements Suggestion<String> {
        private final String placer;
        private final boolean topHit;

        public InstoPlacerSuggestion(String placer, boolean topHit) {
            this.placer = placer;
            this.topHit = topHit;
        }

        @Override
        public String getSuggestionText() {
            return placer != null ? placer : "";
        }

        @Override
        public String getReplacementText() {
            return placer != null ? placer : "";
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public String getUnderlyingObject() {
            return placer;
        }
    }
}
