package au.com.bravitro.trademax.client.support.suggest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.stage.Popup;
import javafx.util.StringConverter;

/**
 * Suggestions for a text field. As the user types (at least minimumNumberOfCharacters), every
 * search category is asked for matches and the answers are listed in a popup below the field;
 * answers to an older query are ignored. Up/Down move through the list, Enter or a click picks a
 * suggestion: the field gets its replacement text and the selected object becomes its underlying
 * object. A top hit is preselected.
 * <p>
 * With forceSelection, leaving the field resolves text that does not belong to the selection: a
 * preselected suggestion is picked, else the searches' findExact decides; without a match text and
 * selection are cleared. With resetWhileTyping (the default) any edit by the user clears the
 * selection. Setting the selected object from code rewrites the text (through the string converter
 * when there is one).
 */
public class SuggestBox<T> {

    private static final double CELL_HEIGHT = 24.0;

    private final TextField textField;
    private final ObjectProperty<T> selectedObject = new SimpleObjectProperty<T>(this, "selectedObject");
    private final List<SuggestBoxSearchCategory<T>> searches = new ArrayList<SuggestBoxSearchCategory<T>>();
    private final int visibleSuggestions;
    private final int minimumNumberOfCharacters;
    private final boolean forceSelection;
    private final boolean resetWhileTyping;
    private final double preferredListViewWidth;
    private StringConverter<T> stringConverter;

    private final ListView<Suggestion<T>> listView = new ListView<Suggestion<T>>();
    private final Popup popup = new Popup();

    /** True while this class writes the text or the selection, so the listeners leave it alone. */
    private boolean internalChange;
    /** The text written for the current selection; text that differs no longer names it. */
    private String selectionText;
    /** Bumped by every query (and by clear/destroy); answers carrying an older value are stale. */
    private int generation;
    private String currentQuery;
    private final Map<SuggestBoxSearchCategory<T>, List<Suggestion<T>>> currentResults = new LinkedHashMap<SuggestBoxSearchCategory<T>, List<Suggestion<T>>>();

    private final ChangeListener<String> textListener = (observable, oldText, newText) -> onTextEdited(newText);
    private final ChangeListener<Boolean> focusListener = (observable, wasFocused, focused) -> {
        if (!focused) {
            onFocusLost();
        }
    };
    private final ChangeListener<T> selectionListener = (observable, oldValue, newValue) -> onSelectionChanged(newValue);
    private final EventHandler<KeyEvent> keyHandler = this::onKeyPressed;

    SuggestBox(TextField textField, List<SuggestBoxSearchCategory<T>> searches, int visibleSuggestions,
               int minimumNumberOfCharacters, boolean forceSelection, boolean resetWhileTyping,
               StringConverter<T> stringConverter, double preferredListViewWidth) {
        this.textField = textField;
        this.searches.addAll(searches);
        this.visibleSuggestions = Math.max(1, visibleSuggestions);
        this.minimumNumberOfCharacters = Math.max(0, minimumNumberOfCharacters);
        this.forceSelection = forceSelection;
        this.resetWhileTyping = resetWhileTyping;
        this.stringConverter = stringConverter;
        this.preferredListViewWidth = preferredListViewWidth;

        listView.getStyleClass().add("suggest-box-list");
        listView.setFocusTraversable(false);
        listView.setFixedCellSize(CELL_HEIGHT);
        listView.setCellFactory(view -> new ListCell<Suggestion<T>>() {
            @Override
            protected void updateItem(Suggestion<T> item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getSuggestionText());
            }
        });
        listView.setOnMouseClicked(event -> {
            if (event.getButton() == MouseButton.PRIMARY) {
                Suggestion<T> picked = listView.getSelectionModel().getSelectedItem();
                if (picked != null) {
                    pick(picked);
                }
            }
        });
        popup.getContent().add(listView);
        popup.setAutoHide(true);
        popup.setHideOnEscape(true);

        textField.textProperty().addListener(textListener);
        textField.focusedProperty().addListener(focusListener);
        textField.addEventFilter(KeyEvent.KEY_PRESSED, keyHandler);
        selectedObject.addListener(selectionListener);
    }

    public ObjectProperty<T> selectedObjectProperty() {
        return selectedObject;
    }

    public T getSelectedObject() {
        return selectedObject.get();
    }

    public void setSearches(List<SuggestBoxSearchCategory<T>> searches) {
        this.searches.clear();
        if (searches != null) {
            this.searches.addAll(searches);
        }
    }

    @SafeVarargs
    public final void setSearches(SuggestBoxSearchCategory<T>... searches) {
        setSearches(searches != null ? Arrays.asList(searches) : Collections.<SuggestBoxSearchCategory<T>>emptyList());
    }

    /**
     * Shows the suggestion as if the user had picked it; null clears text and selection.
     */
    public void setSelectedSuggestion(Suggestion<T> suggestion) {
        if (suggestion == null) {
            clear();
            return;
        }
        generation++;
        hidePopup();
        select(suggestion.getUnderlyingObject(), suggestion.getReplacementText());
    }

    /**
     * Used for the text of objects selected from code; the selected object's text is rewritten.
     */
    public void setStringConverter(StringConverter<T> stringConverter) {
        this.stringConverter = stringConverter;
        if (selectedObject.get() != null) {
            writeText(textFor(selectedObject.get(), selectionText));
        }
    }

    /**
     * Clears the selection and the text, and drops pending answers.
     */
    public void clear() {
        generation++;
        hidePopup();
        select(null, "");
    }

    /**
     * Detaches from the text field; the box must not be used afterwards.
     */
    public void destroy() {
        generation++;
        hidePopup();
        textField.textProperty().removeListener(textListener);
        textField.focusedProperty().removeListener(focusListener);
        textField.removeEventFilter(KeyEvent.KEY_PRESSED, keyHandler);
        selectedObject.removeListener(selectionListener);
        searches.clear();
        listView.getItems().clear();
    }

    /** A selection made from code: the text follows it. */
    private void onSelectionChanged(T newValue) {
        if (!internalChange) {
            generation++;
            hidePopup();
            writeText(textFor(newValue, textField.getText()));
        }
    }

    // ---- typing and querying

    private void onTextEdited(String text) {
        if (internalChange || !textField.isFocused()) {
            // Only the user's typing starts a search; text set by code (or by this box) does not.
            return;
        }
        if (resetWhileTyping && selectedObject.get() != null) {
            internalChange = true;
            try {
                selectedObject.set(null);
                selectionText = null;
            } finally {
                internalChange = false;
            }
        }
        query(text);
    }

    private void query(String text) {
        final int queryGeneration = ++generation;
        currentResults.clear();
        listView.getItems().clear();
        if (text == null || text.isEmpty() || text.length() < minimumNumberOfCharacters || searches.isEmpty()) {
            currentQuery = null;
            hidePopup();
            return;
        }
        currentQuery = text;
        for (final SuggestBoxSearchCategory<T> category : new ArrayList<SuggestBoxSearchCategory<T>>(searches)) {
            currentResults.put(category, Collections.<Suggestion<T>>emptyList());
        }
        for (final SuggestBoxSearchCategory<T> category : new ArrayList<SuggestBoxSearchCategory<T>>(searches)) {
            category.getSearch().findMatches(text, category.getMaxResults(), (answeredQuery, response) ->
                    onFxThread(() -> onSuggestionsReady(queryGeneration, category, response)));
        }
    }

    private void onSuggestionsReady(int queryGeneration, SuggestBoxSearchCategory<T> category, SuggestBoxSearch.Response<T> response) {
        if (queryGeneration != generation || !currentResults.containsKey(category)) {
            return;
        }
        List<Suggestion<T>> suggestions = response != null ? response.getSuggestions() : Collections.<Suggestion<T>>emptyList();
        if (suggestions.size() > category.getMaxResults()) {
            suggestions = suggestions.subList(0, category.getMaxResults());
        }
        currentResults.put(category, suggestions);
        showSuggestions();
    }

    private void showSuggestions() {
        List<Suggestion<T>> all = new ArrayList<Suggestion<T>>();
        for (List<Suggestion<T>> suggestions : currentResults.values()) {
            all.addAll(suggestions);
        }
        listView.getItems().setAll(all);
        if (all.isEmpty() || !textField.isFocused()) {
            hidePopup();
            return;
        }
        listView.getSelectionModel().clearSelection();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).isTopHit()) {
                listView.getSelectionModel().select(i);
                break;
            }
        }
        showPopup(all.size());
    }

    private void showPopup(int count) {
        if (textField.getScene() == null || textField.getScene().getWindow() == null
                || !textField.getScene().getWindow().isShowing()) {
            return;
        }
        double width = preferredListViewWidth > 0 ? preferredListViewWidth : Math.max(textField.getWidth(), 150.0);
        listView.setPrefWidth(width);
        listView.setPrefHeight(Math.min(count, visibleSuggestions) * CELL_HEIGHT + 4);
        Bounds bounds = textField.localToScreen(textField.getBoundsInLocal());
        if (bounds == null) {
            return;
        }
        if (popup.isShowing()) {
            popup.setX(bounds.getMinX());
            popup.setY(bounds.getMaxY());
        } else {
            popup.show(textField, bounds.getMinX(), bounds.getMaxY());
        }
    }

    private void hidePopup() {
        if (popup.isShowing()) {
            popup.hide();
        }
    }

    // ---- keys, picking, leaving

    private void onKeyPressed(KeyEvent event) {
        switch (event.getCode()) {
            case DOWN:
                if (popup.isShowing()) {
                    moveSelection(1);
                } else {
                    query(textField.getText());
                }
                event.consume();
                break;
            case UP:
                if (popup.isShowing()) {
                    moveSelection(-1);
                    event.consume();
                }
                break;
            case ENTER:
                if (popup.isShowing() && listView.getSelectionModel().getSelectedItem() != null) {
                    pick(listView.getSelectionModel().getSelectedItem());
                    event.consume();
                }
                break;
            case TAB:
                // Leaving with Tab takes the highlighted suggestion, then focus moves on as usual.
                if (popup.isShowing() && listView.getSelectionModel().getSelectedItem() != null) {
                    pick(listView.getSelectionModel().getSelectedItem());
                }
                break;
            case ESCAPE:
                if (popup.isShowing()) {
                    hidePopup();
                    event.consume();
                }
                break;
            default:
                break;
        }
    }

    private void moveSelection(int delta) {
        int size = listView.getItems().size();
        if (size == 0) {
            return;
        }
        int index = listView.getSelectionModel().getSelectedIndex() + delta;
        index = Math.max(0, Math.min(size - 1, index));
        listView.getSelectionModel().select(index);
        listView.scrollTo(index);
    }

    private void pick(Suggestion<T> suggestion) {
        generation++;
        hidePopup();
        select(suggestion.getUnderlyingObject(), suggestion.getReplacementText());
        textField.positionCaret(textField.getText() != null ? textField.getText().length() : 0);
    }

    private void onFocusLost() {
        // The list only ever holds answers to the current query (query() empties it first).
        Suggestion<T> highlighted = currentQuery != null && currentQuery.equals(textField.getText())
                ? listView.getSelectionModel().getSelectedItem() : null;
        hidePopup();
        if (!forceSelection) {
            return;
        }
        final String text = textField.getText();
        if (text == null || text.trim().isEmpty()) {
            clear();
            return;
        }
        if (selectedObject.get() != null && text.equals(selectionText)) {
            return;
        }
        if (highlighted != null) {
            pick(highlighted);
            return;
        }
        final int exactGeneration = ++generation;
        findExact(new ArrayList<SuggestBoxSearchCategory<T>>(searches), 0, text, exactGeneration);
    }

    /** Asks the categories in turn; the first match wins. */
    private void findExact(final List<SuggestBoxSearchCategory<T>> categories, final int index, final String text, final int exactGeneration) {
        if (index >= categories.size()) {
            select(null, "");
            return;
        }
        categories.get(index).getSearch().findExact(text, match -> onFxThread(() -> {
            // Ignored when the user has typed, picked or cleared since.
            if (exactGeneration != generation || !text.equals(textField.getText())) {
                return;
            }
            if (match != null) {
                select(match, textFor(match, text));
            } else {
                findExact(categories, index + 1, text, exactGeneration);
            }
        }));
    }

    // ---- selection and text

    private void select(T object, String text) {
        internalChange = true;
        try {
            selectionText = object != null ? text : null;
            textField.setText(text);
            selectedObject.set(object);
        } finally {
            internalChange = false;
        }
    }

    private void writeText(String text) {
        internalChange = true;
        try {
            selectionText = selectedObject.get() != null ? text : null;
            textField.setText(text);
        } finally {
            internalChange = false;
        }
    }

    /**
     * The text for an object: the converter's; without a converter a String or enum's own text,
     * else the fallback (objects such as entity proxies have no readable toString).
     */
    private String textFor(T object, String fallback) {
        if (stringConverter != null) {
            return stringConverter.toString(object);
        } else if (object == null) {
            return "";
        } else if (object instanceof String || object instanceof Enum) {
            return object.toString();
        }
        return fallback != null ? fallback : "";
    }

    private static void onFxThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }
}
