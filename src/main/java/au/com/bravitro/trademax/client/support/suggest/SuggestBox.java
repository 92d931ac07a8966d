/*
 * Attaches to an existing text field through two listeners and a key filter, and shows results in
 * a ListView inside an auto-hiding Popup. Each search writes its answer into results, kept in
 * category order, and showSuggestions flattens those answers into the list. The generation counter
 * turns any answer that arrives after a newer query, pick or clear into a no-op. Every change of
 * text together with selection goes through select with internalChange set, so the field's own
 * listeners do not take it for typing.
 */
package au.com.bravitro.trademax.client.support.suggest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.util.StringConverter;

/**
 * Suggestions for a text field. Typing at least minimumNumberOfCharacters asks every search and
 * lists the answers in a popup, a top hit preselected; Up/Down move, Enter, Tab or a click pick.
 * With forceSelection, leaving the field picks the highlighted suggestion or the searches' exact
 * match, else clears; with resetWhileTyping the user's edits clear the selection. A selection set
 * from code rewrites the text.
 */
public class SuggestBox<T> {

    private final SuggestBoxBuilder<T> options;
    private final TextField textField;
    private final ObjectProperty<T> selectedObject = new SimpleObjectProperty<>();
    private final ListView<Suggestion<T>> listView = new ListView<>();
    private final Popup popup = new Popup();
    /**
     * Holds one entry for each search for the current query, in search order, so the flattened
     * list keeps that order even when later searches answer first.
     */
    private final Map<SuggestBoxSearchCategory<T>, List<Suggestion<T>>> results = new LinkedHashMap<>();
    /**
     * Set while the box itself writes the text or the selection, so the text and selection
     * listeners ignore those writes.
     */
    private boolean internalChange;
    /** The text written for the current selection. */
    private String selectionText;
    /** Bumped by every query, pick and clear; answers to older ones are dropped. */
    private int generation;
    /**
     * Text of the last query; onFocusLost trusts the list's highlight only while the field still
     * holds this text.
     */
    private String currentQuery;

    /**
     * Kept in fields so destroy can remove the very same listener and filter objects.
     */
    private final ChangeListener<String> textListener = (o, old, text) -> onTextEdited(text);
    private final ChangeListener<Boolean> focusListener = (o, old, focused) -> {
        if (!focused) {
            onFocusLost();
        }
    };
    private final EventHandler<KeyEvent> keyHandler = this::onKeyPressed;

    SuggestBox(SuggestBoxBuilder<T> options) {
        this.options = options;
        this.textField = options.textField;
        listView.setFocusTraversable(false);
        // Fixed 24-pixel rows; showSuggestions sizes the list from the same number.
        listView.setFixedCellSize(24);
        listView.setCellFactory(view -> new ListCell<Suggestion<T>>() {
            @Override
            protected void updateItem(Suggestion<T> item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getSuggestionText());
            }
        });
        // A click picks whichever row the list's selection holds after the click.
        listView.setOnMouseClicked(event -> {
            Suggestion<T> picked = listView.getSelectionModel().getSelectedItem();
            if (picked != null) {
                pick(picked);
            }
        });
        popup.getContent().add(listView);
        // Auto-hide closes the popup on clicks outside it; the field's focus-lost handling runs
        // separately.
        popup.setAutoHide(true);
        textField.textProperty().addListener(textListener);
        textField.focusedProperty().addListener(focusListener);
        // An event filter sees keys before the field does, so Up, Down, Enter and Escape can be
        // consumed before the field acts on them.
        textField.addEventFilter(KeyEvent.KEY_PRESSED, keyHandler);
        // A selection set from outside drops any pending answers and rewrites the text from the
        // object; writes made by select itself are skipped through internalChange.
        selectedObject.addListener((o, old, value) -> {
            if (!internalChange) {
                generation++;
                popup.hide();
                select(value, textFor(value, textField.getText()));
            }
        });
    }

    public ObjectProperty<T> selectedObjectProperty() {
        return selectedObject;
    }

    public T getSelectedObject() {
        return selectedObject.get();
    }

    /**
     * Changes the builder's list, which this box shares, so queries started afterwards use the new
     * searches.
     */
    public void setSearches(List<SuggestBoxSearchCategory<T>> searches) {
        options.searches.clear();
        options.searches.addAll(searches);
    }

    @SafeVarargs
    public final void setSearches(SuggestBoxSearchCategory<T>... searches) {
        setSearches(Arrays.asList(searches));
    }

    /** As if the user had picked the suggestion; null clears. */
    public void setSelectedSuggestion(Suggestion<T> suggestion) {
        // Goes through pick, so the text becomes the suggestion's replacement text and any pending
        // answers are dropped.
        if (suggestion == null) {
            clear();
        } else {
            pick(suggestion);
        }
    }

    /**
     * Rewrites the current selection's text with the new converter; with no converter and an
     * object that is neither a String nor an enum, the old selection text stays.
     */
    public void setStringConverter(StringConverter<T> stringConverter) {
        options.stringConverter = stringConverter;
        if (selectedObject.get() != null) {
            select(selectedObject.get(), textFor(selectedObject.get(), selectionText));
        }
    }

    /**
     * Bumping the generation first turns any answer still on its way into a no-op.
     */
    public void clear() {
        generation++;
        popup.hide();
        select(null, "");
    }

    /**
     * Leaves the text and selection as they are; it only stops the box from reacting to the field
     * and drops pending answers.
     */
    public void destroy() {
        generation++;
        popup.hide();
        textField.textProperty().removeListener(textListener);
        textField.focusedProperty().removeListener(focusListener);
        textField.removeEventFilter(KeyEvent.KEY_PRESSED, keyHandler);
        options.searches.clear();
    }

    private void onTextEdited(String text) {
        // only the user's typing searches
        if (internalChange || !textField.isFocused()) {
            return;
        }
        // With resetWhileTyping, the first edit after a pick clears the selection but keeps the
        // typed text; internalChange stops the selection listener from rewriting that text.
        if (options.resetWhileTyping && selectedObject.get() != null) {
            internalChange = true;
            selectedObject.set(null);
            internalChange = false;
        }
        query(text);
    }

    private void query(String text) {
        // Every query takes a new generation, and the callbacks compare their captured value with
        // the current one, so only the latest query's answers are shown.
        final int queryGeneration = ++generation;
        results.clear();
        listView.getItems().clear();
        currentQuery = text;
        // Example: with minimumNumberOfCharacters 3, typing "ab" hides the popup and sends no
        // search, while "abc" searches.
        if (text == null || text.isEmpty() || text.length() < options.minimumNumberOfCharacters) {
            popup.hide();
            return;
        }
        // Placeholders first, so each category's slot is fixed in search order before any answer
        // arrives.
        for (SuggestBoxSearchCategory<T> category : options.searches) {
            results.put(category, List.of());
        }
        for (SuggestBoxSearchCategory<T> category : options.searches) {
            // A search may answer on any thread; onFxThread moves the handling to the FX thread,
            // where the generation is compared.
            category.search.findMatches(text, category.maxResults, (answered, response) -> onFxThread(() -> {
                if (queryGeneration == generation) {
                    List<Suggestion<T>> suggestions = response.suggestions;
                    // Trims each answer to its category's limit; for example, 12 suggestions with
                    // maxResults 5 keep the first 5.
                    results.put(category, suggestions.subList(0, Math.min(suggestions.size(), category.maxResults)));
                    showSuggestions();
                }
            }));
        }
    }

    private void showSuggestions() {
        List<Suggestion<T>> all = new ArrayList<>();
        results.values().forEach(all::addAll);
        listView.getItems().setAll(all);
        // The screen bounds are null when the field is not shown in a window, and then the popup
        // stays hidden.
        Bounds bounds = textField.localToScreen(textField.getBoundsInLocal());
        if (all.isEmpty() || !textField.isFocused() || bounds == null) {
            popup.hide();
            return;
        }
        listView.getSelectionModel().clearSelection();
        // Preselects the first top hit across all categories, in list order; with none, nothing is
        // highlighted and Enter does nothing.
        all.stream().filter(Suggestion::isTopHit).findFirst().ifPresent(listView.getSelectionModel()::select);
        listView.setPrefWidth(options.preferredListViewWidth > 0 ? options.preferredListViewWidth : Math.max(textField.getWidth(), 320));
        // The height fits the shown rows up to visibleSuggestions, plus a small border: with a
        // limit of 10, 3 suggestions give 3 × 24 + 4 = 76 pixels, and 15 give 244.
        listView.setPrefHeight(Math.min(all.size(), options.visibleSuggestions) * 24 + 4);
        // A popup that is already showing stays where it is and just takes the new items.
        if (!popup.isShowing()) {
            popup.show(textField, bounds.getMinX(), bounds.getMaxY());
        }
    }

    private void onKeyPressed(KeyEvent event) {
        KeyCode code = event.getCode();
        // The highlight counts only while the popup shows, so Enter or Tab with the list hidden
        // falls through to the field.
        Suggestion<T> highlighted = popup.isShowing() ? listView.getSelectionModel().getSelectedItem() : null;
        if ((code == KeyCode.UP || code == KeyCode.DOWN) && popup.isShowing()) {
            // Clamped to the list: Up from row 0 stays on row 0, and Up or Down with nothing
            // highlighted (index -1) goes to row 0.
            int index = listView.getSelectionModel().getSelectedIndex() + (code == KeyCode.UP ? -1 : 1);
            index = Math.max(0, Math.min(listView.getItems().size() - 1, index));
            listView.getSelectionModel().select(index);
            listView.scrollTo(index);
            event.consume();
        } else if (code == KeyCode.DOWN) {
            query(textField.getText());
            event.consume();
        } else if ((code == KeyCode.ENTER || code == KeyCode.TAB) && highlighted != null) {
            pick(highlighted);
            // Enter is consumed so it does not reach the field's own action; Tab passes on so
            // focus still moves.
            if (code == KeyCode.ENTER) {
                event.consume();
            }
        } else if (code == KeyCode.ESCAPE && popup.isShowing()) {
            popup.hide();
            event.consume();
        }
    }

    /**
     * Takes a new generation so answers still arriving cannot reopen the popup, then writes the
     * replacement text and moves the caret to the end.
     */
    private void pick(Suggestion<T> suggestion) {
        generation++;
        popup.hide();
        select(suggestion.getUnderlyingObject(), suggestion.getReplacementText());
        textField.end();
    }

    private void onFocusLost() {
        // A highlight built for older text is stale, so it counts only while the field still shows
        // the text the list was built for.
        Suggestion<T> highlighted = Objects.equals(currentQuery, textField.getText()) ? listView.getSelectionModel().getSelectedItem() : null;
        popup.hide();
        String text = textField.getText();
        // Nothing to do without forceSelection, or when there is a selection and the text is still
        // what that selection wrote.
        if (!options.forceSelection || selectedObject.get() != null && Objects.equals(text, selectionText)) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            clear();
        } else if (highlighted != null) {
            pick(highlighted);
        } else {
            // Copies the searches so the chain of lookups walks a fixed list, and the new
            // generation ties the lookups to this focus loss.
            findExact(new ArrayList<>(options.searches), 0, text, ++generation);
        }
    }

    /** Asks the categories in turn; the first match wins, none clears. */
    private void findExact(List<SuggestBoxSearchCategory<T>> categories, int index, String text, int exactGeneration) {
        // No search matched, so both the selection and the text are cleared.
        if (index == categories.size()) {
            select(null, "");
            return;
        }
        categories.get(index).search.findExact(text, match -> onFxThread(() -> {
            // Dropped when anything newer has happened or the user has changed the text while
            // waiting.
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

    /**
     * Records the written text in selectionText, which lets onFocusLost tell whether the user has
     * left that text untouched; the text is set before the object.
     */
    private void select(T object, String text) {
        internalChange = true;
        selectionText = text;
        textField.setText(text);
        selectedObject.set(object);
        internalChange = false;
    }

    /** The converter's text; without one a String's or enum's own, else the fallback. */
    private String textFor(T object, String fallback) {
        if (options.stringConverter != null) {
            return options.stringConverter.toString(object);
        }
        // Example: without a converter, a String gives itself, an enum gives its toString, and any
        // other type keeps the fallback text.
        return object == null ? "" : object instanceof String || object instanceof Enum ? object.toString() : fallback;
    }

    /**
     * Runs at once on the FX thread and otherwise queues the work there, so a search that answers
     * synchronously updates the list within the same call.
     */
    private static void onFxThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }
}
