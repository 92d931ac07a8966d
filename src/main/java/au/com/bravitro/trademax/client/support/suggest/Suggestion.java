package au.com.bravitro.trademax.client.support.suggest;

/**
 * One entry of a suggest box: listed as the suggestion text, written as the replacement text.
 */
public interface Suggestion<T> {

    String getSuggestionText();

    String getReplacementText();

    /** Preselected in the list. */
    boolean isTopHit();

    T getUnderlyingObject();
}
