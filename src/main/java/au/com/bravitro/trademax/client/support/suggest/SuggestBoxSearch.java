package au.com.bravitro.trademax.client.support.suggest;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of suggestions; both methods may answer at once or later.
 */
public interface SuggestBoxSearch<T> {

    void findMatches(String query, int maxResults, Callback<T> callback);

    /** Passes the one object the query names exactly, or null. */
    void findExact(String query, FindExactCallback<T> callback);

    interface Callback<T> {
        void onSuggestionsReady(String query, Response<T> response);
    }

    interface FindExactCallback<T> {
        void onComplete(T match);
    }

    class Response<T> {
        final List<Suggestion<T>> suggestions;

        /** more: the search found more than it returned. */
        public Response(SuggestBoxSearch<T> search, List<? extends Suggestion<T>> suggestions, boolean more) {
            this.suggestions = new ArrayList<>(suggestions);
        }
    }
}
