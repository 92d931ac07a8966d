package au.com.bravitro.trademax.client.support.suggest;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Builds a {@link SuggestBox} over a text field. Defaults: 10 visible suggestions, 1 character
 * before searching, no forced selection, selection reset while typing, no string converter, list
 * as wide as the field.
 */
public class SuggestBoxBuilder<T> {

    private final TextField textField;
    private final List<SuggestBoxSearchCategory<T>> searches = new ArrayList<SuggestBoxSearchCategory<T>>();
    private int visibleSuggestions = 10;
    private int minimumNumberOfCharacters = 1;
    private boolean forceSelection = false;
    private boolean resetWhileTyping = true;
    private StringConverter<T> stringConverter;
    private double preferredListViewWidth = -1;

    public SuggestBoxBuilder(TextField textField) {
        this.textField = textField;
    }

    public SuggestBoxBuilder<T> search(String label, SuggestBoxSearch<T> search, int maxResults) {
        searches.add(new SuggestBoxSearchCategory<T>(label, search, maxResults));
        return this;
    }

    /** How many suggestions the list shows before it scrolls. */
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

    /** Configures the popup list that shows the suggestions. */
    public PopupSuggestionsDisplayBuilder popupSuggestionsDisplay() {
        return new PopupSuggestionsDisplayBuilder();
    }

    public SuggestBox<T> build() {
        return new SuggestBox<T>(textField, searches, visibleSuggestions, minimumNumberOfCharacters,
                forceSelection, resetWhileTyping, stringConverter, preferredListViewWidth);
    }

    public class PopupSuggestionsDisplayBuilder {

        public PopupSuggestionsDisplayBuilder preferredListViewWidth(double width) {
            preferredListViewWidth = width;
            return this;
        }

        public SuggestBoxBuilder<T> buildDisplay() {
            return SuggestBoxBuilder.this;
        }
    }
}
