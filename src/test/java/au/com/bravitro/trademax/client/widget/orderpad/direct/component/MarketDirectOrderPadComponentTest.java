/*
 * Tests the market-direct order pad, a keyboard-driven pad of suggest text fields, against one
 * StubServer shared by the class. open logs the given user in, loads open orders and the permitted
 * order types cache, waits for permitted markets and builds the pad through
 * OrderPadPresenterFactory. Fields are found by ID through field; choose types a query and presses
 * Enter until the field shows the picked text, and press fires raw key events at a node. Tests
 * check defaults taken from a fast code, placing by keyboard, refusals, permitted markets and how
 * destination and order type enable other fields.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import static au.com.bravitro.trademax.client.ClientHarness.click;
import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.showing;
import static au.com.bravitro.trademax.client.ClientHarness.type;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.domain.trading.OrderProxy;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.orders.OrdersData;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenterFactory;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.PermittedOrderTypesCache;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Injector;

import java.math.BigDecimal;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MarketDirectOrderPadComponentTest {

    static StubServer server;
    /**
     * The live open-orders list of the injector opened last; tests compare its size before and
     * after placing.
     */
    List<OrderLite> openOrders;
    /**
     * Root of the pad opened last; each open replaces it.
     */
    Parent pad;

    @BeforeAll
    static void start() {
        server = StubServer.start(0, 0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** Logs in, loads what MainWindow.show loads and opens the pad as its menu does. */
    void open(String user) {
        Injector injector = loggedIn(server, user);
        PermittedOrderTypesCache cache = injector.getInstance(PermittedOrderTypesCache.class);
        openOrders = injector.getInstance(OrdersData.class).getOpenOrders();
        fx(() -> {
            injector.getInstance(OrdersData.class).load();
            cache.load();
        });
        waitFor(() -> !cache.getData().getPermittedExchangeMarkets().isEmpty());
        pad = fx(() -> {
            var presenter = injector.getInstance(OrderPadPresenterFactory.class).getMarketDirectOrderPadPresenter();
            presenter.start(null);
            return (Parent) presenter.getView().asNode();
        });
    }

    TextField field(String id) {
        return (TextField) pad.lookup("#" + id);
    }

    String text(String id) {
        return fx(() -> field(id).getText());
    }

    boolean disabled(String id) {
        return fx(() -> pad.lookup("#" + id).isDisabled());
    }

    void press(Node target, KeyCode code, String character, boolean control) {
        // A null code gives a KEY_TYPED event carrying character with code UNDEFINED, any other a
        // KEY_PRESSED event with that code; control sets only the control modifier.
        fx(() -> Event.fireEvent(target, new KeyEvent(code == null ? KeyEvent.KEY_TYPED : KeyEvent.KEY_PRESSED,
                character, "", code == null ? KeyCode.UNDEFINED : code, false, control, false, false)));
    }

    /** Types into the focused field, then Enter picks the highlighted suggestion. */
    void choose(String id, String typed, String picked) {
        fx(() -> {
            field(id).requestFocus();
            field(id).setText(typed);
        });
        // Enter is pressed again on each poll, so the choice succeeds once suggestions for the
        // typed text exist and the field shows picked.
        waitFor(() -> {
            press(field(id), KeyCode.ENTER, "", false);
            return picked.equals(field(id).getText());
        });
    }

    @Test
    void fastCodeInstrumentAndSideMakeAnOpenOrder() {
        open("adviser");
        int before = fx(() -> openOrders.size());
        fx(() -> field("crossReference").requestFocus());
        // Tab from crossReference must move focus straight to instrumentId.
        press(field("crossReference"), KeyCode.TAB, "", false);
        assertTrue(fx(() -> field("instrumentId").isFocused()));
        // The SMITH fast code must fill placer and account 100001, and the intermediary INT001
        // some time later.
        choose("crossReference", "smith", "SMITH");
        assertEquals("John Smith", text("placer"));
        assertEquals("100001", text("accountNumber"));
        waitFor(() -> "INT001".equals(field("intermediaryId").getText()));
        choose("instrumentId", "BHP", "BHP.ASX");
        assertEquals("BEST", text("exchangeMarketTextField"));
        waitFor(() -> "AUD".equals(field("currencyCodeTextField").getText()));
        choose("sideTextField", "b", "Buy");
        assertTrue(fx(() -> pad.lookup("#orderPane").getStyleClass().contains("buyOrderPad")));
        type(pad, "#units", "100");
        // The price is typed into the text field inside the price spinner, found by CSS selector.
        fx(() -> ((TextField) pad.lookup(".price-spinner .text-field")).setText("45.30"));
        fx(() -> {
            // The control key-typed event is fired twice in one FX task; exactly one new order
            // must follow, after which crossReference and instrumentId are empty and validity
            // shows Good til Cancelled.
            press(pad, null, "\u0018", true);
            press(pad, null, "\u0018", true);
        });
        waitFor(() -> openOrders.size() == before + 1);
        OrderProxy order = fx(() -> openOrders.get(before).getProxy());
        assertEquals("100001", order.accountNumberProperty().getValue());
        assertEquals("John Smith", order.placerProperty().getValue());
        assertEquals(new BigDecimal("45.30"), order.priceProperty().getValue());
        assertEquals("", text("crossReference"));
        assertEquals("", text("instrumentId"));
        assertEquals("Good til Cancelled", text("validityTextField"));
        assertEquals(before + 1, fx(() -> openOrders.size()), "the second Ctrl+X came while the first was placing");
    }

    @Test
    void refusalKeepsThePadAndATypedPlacer() {
        open("adviser");
        // A placer typed first must survive choosing a fast code, which then leaves the account
        // empty.
        type(pad, "#placer", "Someone");
        choose("crossReference", "SMITH", "SMITH");
        assertEquals("Someone", text("placer"));
        assertEquals("", text("accountNumber"));
        choose("instrumentId", "BHP", "BHP.ASX");
        fx(() -> {
            // The order type is emptied and focus moved on to units, leaving that field blank.
            field("orderTypeTextField").requestFocus();
            field("orderTypeTextField").setText("");
            field("units").requestFocus();
        });
        click(pad, "#submitOrderButton");
        // Submitting without side or units opens a dialog listing both errors, while the
        // instrument stays and submit stays enabled.
        waitFor(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane));
        String message = fx(() -> Window.getWindows().stream().map(w -> w.getScene().getRoot())
                .filter(DialogPane.class::isInstance).map(r -> ((DialogPane) r).getContentText()).findFirst().get());
        assertTrue(message.contains("Side is required") && message.contains("Units must be"), message);
        assertEquals("BHP.ASX", text("instrumentId"));
        assertFalse(disabled("submitOrderButton"));
        // Clear empties the instrument and the typed placer, and cancel then closes the pad.
        click(pad, "#clearButton");
        assertEquals("", text("instrumentId"));
        assertEquals("", text("placer"));
        click(pad, "#cancelButton");
        assertFalse(showing(pad));
    }

    @Test
    void onlyPermittedMarketsAreOffered() {
        // For the dealer user ASX can be chosen for BHP, but CXA typed and left is cleared to
        // empty, so only permitted markets are kept.
        open("dealer");
        choose("instrumentId", "BHP", "BHP.ASX");
        choose("exchangeMarketTextField", "ASX", "ASX");
        fx(() -> {
            field("exchangeMarketTextField").requestFocus();
            field("exchangeMarketTextField").setText("CXA");
            field("units").requestFocus();
        });
        waitFor(() -> "".equals(field("exchangeMarketTextField").getText()));
    }

    @Test
    void optionalFieldsAndAlgoParametersFollowTheDestination() {
        // ASX gives ASX TradeMatch with displayed units enabled and minimum execution quantity and
        // the parameters button disabled; Centre Point swaps those two and disables price, and
        // Date validity enables expiry.
        open("adviser");
        choose("instrumentId", "BHP", "BHP.ASX");
        choose("exchangeMarketTextField", "ASX", "ASX");
        assertEquals("ASX TradeMatch", text("orderDestinationTextField"));
        assertFalse(disabled("displayedUnits"));
        assertTrue(disabled("minimumExecutionQuantity"));
        assertTrue(disabled("destinationParametersButton"));
        choose("orderTypeTextField", "Centre Point", "Centre Point");
        assertTrue(disabled("price"));
        assertFalse(disabled("minimumExecutionQuantity"));
        assertTrue(disabled("displayedUnits"));
        choose("validityTextField", "dat", "Date");
        assertFalse(disabled("expiryDate"));
        choose("orderTypeTextField", "Market to", "Market to Limit");
        // Under Market to Limit, "zz" in validity opens suggestion popups whose list items must
        // add up to 3, the validities allowed for that type.
        fx(() -> {
            field("validityTextField").requestFocus();
            field("validityTextField").setText("zz");
        });
        waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing()));
        assertEquals(3, fx(() -> Window.getWindows().stream().filter(w -> w instanceof Popup && w.isShowing())
                .mapToInt(w -> ((ListView<?>) w.getScene().getRoot().lookup(".list-view")).getItems().size()).sum()),
                "a query matching nothing offers the allowed validities");

        choose("orderDestinationTextField", "ASX A", "ASX Algo");
        // Parameters saved for ASX Algo come back with a trailing newline when the dialog is
        // opened again; after switching to TradeMatch and back the text is empty.
        saveParameters("limit=5");
        assertEquals("limit=5\n", saveParameters(null));
        choose("orderDestinationTextField", "ASX T", "ASX TradeMatch");
        choose("orderDestinationTextField", "ASX A", "ASX Algo");
        assertEquals("", saveParameters(null));
    }

    /** Opens the parameters dialog, sets the text unless null and saves; the text it showed. */
    String saveParameters(String text) {
        click(pad, "#destinationParametersButton");
        return fx(() -> {
            // The first window holding a text area is taken as the parameters dialog; its text is
            // read before any change, then the first button under the area's parent is fired to
            // save.
            TextArea area = Window.getWindows().stream().map(w -> (TextArea) w.getScene().getRoot().lookup(".text-area"))
                    .filter(a -> a != null).findFirst().get();
            String shown = area.getText();
            if (text != null) {
                area.setText(text);
            }
            ((Button) area.getParent().lookup(".button")).fire();
            return shown;
        });
    }
}
