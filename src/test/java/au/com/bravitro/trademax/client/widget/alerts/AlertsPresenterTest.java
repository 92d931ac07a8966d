/*
 * Runs the alerts screen through a full session on a logged-in client. It waits for the stub's
 * three alerts, then adds a company-news alert and a price/volume alert through their dialogs. It
 * then edits, deactivates, reactivates and deletes the first alert, and closes the screen. Dialogs
 * are found with lastWindow and driven by node ids. Each read or change of JavaFX state goes
 * through fx, and server round trips are awaited with waitFor.
 */
package au.com.bravitro.trademax.client.widget.alerts;

import static au.com.bravitro.trademax.client.ClientHarness.click;
import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.lastWindow;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.showing;
import static au.com.bravitro.trademax.client.ClientHarness.type;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Injector;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class AlertsPresenterTest {

    @Test
    void listAddEditActivateAndDelete() {
        StubServer server = StubServer.start(0, 0);
        Injector injector = loggedIn(server, "adviser");
        AlertsView view = fx(() -> {
            AlertsPresenter presenter = injector.getInstance(AlertsPresenter.class);
            presenter.start(null);
            return presenter.getView();
        });
        TableView<AlertProxy> table = view.alerts;
        waitFor(() -> table.getItems().size() == 3);
        assertEquals("BHP.ASX", fx(() -> view.instrument.getCellData(0)));

        fx(() -> view.newCompanyNewsAlert(null));
        Node news = lastWindow();
        click(news, "#save");
        // Saving with no instrument adds no alert. The dialog stays usable and marks the field
        // with the validation-error style class.
        assertTrue(error(news, "#instrumentTextField"));
        pick(news, "WBC");
        fx(() -> ((CheckBox) news.lookup("#notifyByEmail")).setSelected(true));
        click(news, "#save");
        waitFor(() -> table.getItems().size() == 4);
        // The added alert is expected as the last row, index 3, active and with email notification
        // on.
        AlertProxy added = table.getItems().get(3);
        assertEquals("WBC.ASX Company News", added.descriptionProperty().get());
        assertTrue(added.activeProperty().get() && added.notifyByEmailProperty().get());
        fx(() -> table.getSelectionModel().select(3));
        // Editing is not offered while the company-news alert is selected.
        assertTrue(view.editButton.isDisabled());

        fx(() -> view.newPriceVolumeAlert(null));
        Node priceVolume = lastWindow();
        pick(priceVolume, "TLS");
        click(priceVolume, "#save");
        // A price/volume alert also needs a condition value before it saves. Typing 5 yields the
        // description "Last price above 5".
        assertTrue(error(priceVolume, "#conditionValue"));
        type(priceVolume, "#conditionValue", "5");
        click(priceVolume, "#save");
        waitFor(() -> table.getItems().size() == 5);
        assertEquals("TLS.ASX Last price above 5", table.getItems().get(4).descriptionProperty().get());

        fx(() -> table.getSelectionModel().select(0));
        fx(() -> view.editAlert(null));
        Node edit = lastWindow();
        // The edit dialog opens with row 0's existing condition value.
        assertEquals("46.00", fx(() -> ((TextField) edit.lookup("#conditionValue")).getText()));
        type(edit, "#conditionValue", "47");
        click(edit, "#save");
        // the selection is kept across the refresh
        waitFor(() -> table.getSelectionModel().getSelectedItem().descriptionProperty().get().endsWith("47"));

        fx(() -> view.deactivateAlert(null));
        // Deactivating and activating both act on the selected row, which is still the edited
        // alert.
        waitFor(() -> !table.getSelectionModel().getSelectedItem().activeProperty().get());
        fx(() -> view.activateAlert(null));
        waitFor(() -> table.getSelectionModel().getSelectedItem().activeProperty().get());
        fx(() -> view.deleteAlert(null));
        // Deleting the selected alert takes the list from five rows back to four.
        waitFor(() -> table.getItems().size() == 4);
        fx(() -> view.done(null));
        assertFalse(showing(table));
        server.stop();
    }

    private static boolean error(Node dialog, String field) {
        // A field counts as invalid only through its validation-error style class.
        return fx(() -> dialog.lookup(field).getStyleClass().contains("validation-error"));
    }

    /** Types the code and takes the top suggestion with Enter. */
    private static void pick(Node dialog, String code) {
        TextField field = (TextField) dialog.lookup("#instrumentTextField");
        fx(() -> {
            field.requestFocus();
            field.setText(code);
        });
        // The suggestion list shows as a PopupWindow. Enter is fired only after it appears, so
        // there is a suggestion to take.
        waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof PopupWindow));
        fx(() -> field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false)));
    }
}
