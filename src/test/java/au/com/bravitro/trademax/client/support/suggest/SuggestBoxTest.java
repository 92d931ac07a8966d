package au.com.bravitro.trademax.client.support.suggest;

import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.startFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import au.com.bravitro.trademax.client.search.ServerSearch;

import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class SuggestBoxTest {

    static final List<String> CODES = List.of("BHP", "BHPRK9", "CBA");

    final SuggestBoxSearch<String> codes = new SuggestBoxSearch<>() {
        @Override
        public void findMatches(String query, int maxResults, Callback<String> callback) {
            callback.onSuggestionsReady(query, new Response<>(this, CODES.stream().filter(code -> code.startsWith(query))
                    .map(code -> new ServerSearch.Item<>(code, code, code, code.equals(query))).toList(), false));
        }

        @Override
        public void findExact(String query, FindExactCallback<String> callback) {
            callback.onComplete(CODES.contains(query) ? query : null);
        }
    };

    @Test
    void suggestsPicksResetsAndForcesASelection() {
        startFx();
        TextField field = new TextField();
        TextField other = new TextField();
        SuggestBox<String> box = fx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new VBox(field, other)));
            stage.show();
            field.requestFocus();
            return new SuggestBoxBuilder<String>(field).search("Codes", codes, 10).minimumNumberOfCharacters(2)
                    .forceSelection(true).build();
        });
        String state = fx(() -> {
            field.setText("B");
            long shortQuery = popups();
            field.setText("BHP");
            long suggested = popups();
            field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            String picked = box.getSelectedObject() + popups();
            field.setText("BHPR");
            String reset = box.getSelectedObject() + popups();
            other.requestFocus();
            String left = box.getSelectedObject() + field.getText();
            field.setText("CBA");
            field.requestFocus();
            other.requestFocus();
            String exact = box.getSelectedObject();
            box.selectedObjectProperty().set("BHPRK9");
            return shortQuery + "," + suggested + "," + picked + "," + reset + "," + left + "," + exact + "," + field.getText();
        });
        assertEquals("0,1,BHP0,null1,null,CBA,BHPRK9", state);
    }

    static long popups() {
        return Window.getWindows().stream().filter(window -> window instanceof Popup && window.isShowing()).count();
    }
}
