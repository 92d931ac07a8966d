package au.com.bravitro.trademax.client.support.suggest;

/**
 * One entry offered by a suggest box.
 */
public interface Suggestion<T> {

    /** The text shown in the suggestion list. */
    String getSuggestionText();

    /** The text put in the field when this suggestion is picked. */
    String getReplacementText();

    /** A top hit is preselected in the list, so Enter (or leaving a forced field) picks it. */
    boolean isTopHit();

    /** The object selected when this suggestion is picked. */
    T getUnderlyingObject();
}
