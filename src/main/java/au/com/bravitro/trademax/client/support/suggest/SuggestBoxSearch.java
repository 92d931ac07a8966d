package au.com.bravitro.trademax.client.support.suggest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A source of suggestions. Both methods may answer at once or later (e.g. after a server call),
 * on the FX thread.
 */
public interface SuggestBoxSearch<T> {

    /**
     * Finds up to maxResults suggestions for the query and passes them to the callback, with the
     * query they answer.
     */
    void findMatches(String query, int maxResults, Callback<T> callback);

    /**
     * Finds the one object the query names exactly, or null.
     */
    void findExact(String query, FindExactCallback<T> callback);

    interface Callback<T> {
        void onSuggestionsReady(String query, Response<T> response);
    }

    interface FindExactCallback<T> {
        void onComplete(T match);
    }

    class Response<T> {
        private final SuggestBoxSearch<T> search;
        private final List<Suggestion<T>> suggestions;
        private final boolean more;

        /**
         * @param more true when the search found more matches than it returned
         */
        public Response(SuggestBoxSearch<T> search, List<? extends Suggestion<T>> suggestions, boolean more) {
            this.search = search;
            this.suggestions = suggestions != null
                    ? Collections.unmodifiableList(new ArrayList<Suggestion<T>>(suggestions))
                    : Collections.<Suggestion<T>>emptyList();
            this.more = more;
        }

        public SuggestBoxSearch<T> getSearch() {
            return search;
        }

        public List<Suggestion<T>> getSuggestions() {
            return suggestions;
        }

        public boolean isMore() {
            return more;
        }
    }
}
