package au.com.bravitro.trademax.client.support.suggest;

/**
 * A search and the most suggestions it may contribute.
 */
public class SuggestBoxSearchCategory<T> {

    final SuggestBoxSearch<T> search;
    final int maxResults;

    public SuggestBoxSearchCategory(String label, SuggestBoxSearch<T> search, int maxResults) {
        this.search = search;
        this.maxResults = maxResults;
    }
}
