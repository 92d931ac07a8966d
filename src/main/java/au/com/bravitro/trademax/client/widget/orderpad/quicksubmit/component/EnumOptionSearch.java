package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.util.StringConverter;

/**
 * Searches a live list of enum options by case-insensitive prefix of the display text or the
 * constant name. An option whose text equals the query, or the only match, is the top hit.
 */
public class EnumOptionSearch<T extends Enum<T>> implements SuggestBoxSearch<T> {

    private List<T> options;
    private StringConverter<T> converter;

    public EnumOptionSearch(List<T> options, StringConverter<T> converter) {
        this.options = options;
        this.converter = converter;
    }

    protected void setOptions(List<T> options, StringConverter<T> converter) {
        this.options = options;
        this.converter = converter;
    }

    @Override
    public void findMatches(String query, int maxResults, Callback<T> callback) {
        String q = query.trim().toUpperCase();
        List<OptionSuggestion> suggestions = new ArrayList<>();
        for (T option : options) {
            if (text(option).toUpperCase().startsWith(q) || option.name().startsWith(q)) {
                suggestions.add(new OptionSuggestion(option, text(option).equalsIgnoreCase(q)));
                if (suggestions.size() >= maxResults) {
                    break;
                }
            }
        }
        if (suggestions.size() == 1) {
            suggestions.get(0).topHit = true;
        }
        callback.onSuggestionsReady(query, new Response<T>(this, suggestions, false));
    }

    @Override
    public void findExact(String query, FindExactCallback<T> callback) {
        T match = null;
        for (T option : options) {
            if (text(option).equalsIgnoreCase(query.trim()) || option.name().equalsIgnoreCase(query.trim())) {
                match = option;
                break;
            }
        }
        callback.onComplete(match);
    }

    private String text(T option) {
        String text = converter.toString(option);
        return text != null ? text : option.name();
    }

    private class OptionSuggestion implements Suggestion<T> {
        private final T option;
        private boolean topHit;

        OptionSuggestion(T option, boolean topHit) {
            this.option = option;
            this.topHit = topHit;
        }

        @Override
        public String getSuggestionText() {
            return text(option);
        }

        @Override
        public String getReplacementText() {
            return text(option);
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public T getUnderlyingObject() {
            return option;
        }
    }

    static <T> List<T> none() {
        return Collections.emptyList();
    }
}
