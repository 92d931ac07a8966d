package au.com.bravitro.trademax.client.support.suggest;

/**
 * A search with its label and the most suggestions it may contribute.
 */
public class SuggestBoxSearchCategory<T> {

    private final String label;
    private final SuggestBoxSearch<T> search;
    private final int maxResults;

    public SuggestBoxSearchCategory(String label, SuggestBoxSearch<T> search, int maxResults) {
        this.label = label;
        this.search = search;
        this.maxResults = maxResults;
    }

    public String getLabel() {
        return label;
    }

    public SuggestBoxSearch<T> getSearch() {
        return search;
    }

    public int getMaxResults() {
        return maxResults;
    }
}
