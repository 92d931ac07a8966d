/*
 * Holds a suggest box's settings in package-private fields that SuggestBox reads directly. build
 * hands the builder itself to the box, so the box and the builder go on sharing the searches list
 * and the converter afterwards.
 */
package au.com.bravitro.trademax.client.support.suggest;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Builds a {@link SuggestBox} over a text field; the popup display options are set on it too.
 */
public class SuggestBoxBuilder<T> {

    final TextField textField;
    /**
     * The order here is the order the categories appear in the popup.
     */
    final List<SuggestBoxSearchCategory<T>> searches = new ArrayList<>();
    /**
     * Rows shown before the list scrolls.
     */
    int visibleSuggestions = 10;
    /**
     * Typed length needed before any search runs; 1 searches from the first character.
     */
    int minimumNumberOfCharacters = 1;
    boolean forceSelection;
    /**
     * On by default, so editing the text after a pick clears the selection.
     */
    boolean resetWhileTyping = true;
    StringConverter<T> stringConverter;
    /**
     * Zero or less makes the list as wide as the field, but at least 320 pixels.
     */
    double preferredListViewWidth;

    public SuggestBoxBuilder(TextField textField) {
        this.textField = textField;
    }

    public SuggestBoxBuilder<T> search(String label, SuggestBoxSearch<T> search, int maxResults) {
        searches.add(new SuggestBoxSearchCategory<>(label, search, maxResults));
        return this;
    }

    public SuggestBoxBuilder<T> visibleSuggestions(int visibleSuggestions) {
        this.visibleSuggestions = visibleSuggestions;
        return this;
    }

    public SuggestBoxBuilder<T> minimumNumberOfCharacters(int minimumNumberOfCharacters) {
        this.minimumNumberOfCharacters = minimumNumberOfCharacters;
        return this;
    }

    public SuggestBoxBuilder<T> forceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
        return this;
    }

    public SuggestBoxBuilder<T> resetWhileTyping(boolean resetWhileTyping) {
        this.resetWhileTyping = resetWhileTyping;
        return this;
    }

    public SuggestBoxBuilder<T> stringConverter(StringConverter<T> stringConverter) {
        this.stringConverter = stringConverter;
        return this;
    }

    /**
     * Returns the builder unchanged; the popup is the only display.
     */
    public SuggestBoxBuilder<T> popupSuggestionsDisplay() {
        return this;
    }

    public SuggestBoxBuilder<T> preferredListViewWidth(double width) {
        preferredListViewWidth = width;
        return this;
    }

    public SuggestBoxBuilder<T> buildDisplay() {
        return this;
    }

    /**
     * Building twice gives two boxes that share this builder's searches list.
     */
    public SuggestBox<T> build() {
        return new SuggestBox<>(this);
    }
}
