/*
 * Filters a list of options against typed text for a suggest box. findMatches returns up to
 * maxResults prefix matches as items whose display and replacement text both come from the text
 * function; findExact returns the first option whose text or enum name equals the query, or null.
 * Subclasses may replace options and text between searches, because both are read afresh on each
 * call.
 */
package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.search.ServerSearch;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;

import java.util.List;
import java.util.function.Function;

/**
 * Finds options in a live list by a case-insensitive prefix of their text (or enum name). An
 * option named exactly, or the only match, is the top hit.
 */
public class OptionSearch<T> implements SuggestBoxSearch<T> {

    protected List<T> options;
    protected Function<T, String> text;

    public OptionSearch(List<T> options, Function<T, String> text) {
        this.options = options;
        this.text = text;
    }

    /**
     * Trims and upper-cases the query, then tests the upper-cased text and, for enums, the
     * constant name; for example " b" matches Buy through "BUY". A blank query prefix-matches
     * every option.
     */
    private boolean matches(T option, String query, boolean exact) {
        String q = query.trim().toUpperCase();
        for (String name : new String[]{text.apply(option).toUpperCase(), option instanceof Enum<?> e ? e.name() : ""}) {
            if (exact ? name.equals(q) : name.startsWith(q)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void findMatches(String query, int maxResults, Callback<T> callback) {
        List<T> found = options.stream().filter(option -> matches(option, query, false)).limit(maxResults).toList();
        callback.onSuggestionsReady(query, new Response<>(this, found.stream().map(option -> new ServerSearch.Item<>(option,
                text.apply(option), text.apply(option), found.size() == 1 || matches(option, query, true))).toList(), false));
    }

    @Override
    public void findExact(String query, FindExactCallback<T> callback) {
        callback.onComplete(options.stream().filter(option -> matches(option, query, true)).findFirst().orElse(null));
    }
}
