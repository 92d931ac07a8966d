/*
 * Base for suggestion searches answered by a server request. Subclasses supply the request, an
 * optional accept filter, the top-hit test and the suggestion wrapper. findMatches turns every
 * accepted item into a suggestion, marking only the first item the query names as the top hit.
 * findExact returns the first item the trimmed query names, or null. Both go through fire, which
 * treats a failed call as an empty list.
 */
package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import com.dionglobal.trademax.shared.InvocationFailure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A search answered by the server. The first item the query names is the top hit, and the exact
 * match; a failed call finds nothing.
 */
public abstract class ServerSearch<T> implements SuggestBoxSearch<T> {

    protected abstract Request<List<T>> request(String query, int max);

    protected abstract boolean isNamedBy(T item, String query);

    protected abstract Suggestion<T> suggestion(T item, boolean topHit);

    /**
     * By default every item is kept; InstrumentSearch overrides this to filter by exchange suffix.
     */
    protected boolean accept(T item, String query) {
        return true;
    }

    @Override
    public void findMatches(String query, int maxResults, Callback<T> callback) {
        fire(query, maxResults, items -> {
            List<Suggestion<T>> suggestions = new ArrayList<>();
            boolean topHitGiven = false;
            for (T item : items) {
                if (accept(item, query)) {
                    // Once a top hit has been given, later items that also match are added as
                    // ordinary suggestions.
                    boolean topHit = !topHitGiven && isNamedBy(item, query);
                    topHitGiven |= topHit;
                    suggestions.add(suggestion(item, topHit));
                }
            }
            // Sent even when the list is empty, including after a failed request.
            callback.onSuggestionsReady(query, new Response<>(this, suggestions, false));
        });
    }

    @Override
    public void findExact(String query, FindExactCallback<T> callback) {
        String exact = query.trim();
        // Up to 25 items are requested, and accept is not applied here. If no item is named by the
        // query, onComplete receives null.
        fire(exact, 25, items -> callback.onComplete(items.stream().filter(item -> isNamedBy(item, exact)).findFirst().orElse(null)));
    }

    private void fire(String query, int max, Consumer<List<T>> done) {
        request(query, max).fire(new AbstractReceiver<List<T>>() {
            @Override
            public void onSuccess(List<T> items) {
                done.accept(items);
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                // A failure is passed on as an empty list, so callers get no suggestions rather
                // than an error.
                done.accept(List.of());
            }
        });
    }

    /**
     * An immutable suggestion holding the item, its list text, the text put into the box when
     * chosen, and the top-hit flag.
     */
    public static class Item<T> implements Suggestion<T> {
        private final T item;
        private final String text;
        private final String replacement;
        private final boolean topHit;

        public Item(T item, String text, String replacement, boolean topHit) {
            this.item = item;
            this.text = text;
            this.replacement = replacement;
            this.topHit = topHit;
        }

        @Override
        public String getSuggestionText() {
            return text;
        }

        @Override
        public String getReplacementText() {
            return replacement;
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public T getUnderlyingObject() {
            return item;
        }
    }
}
