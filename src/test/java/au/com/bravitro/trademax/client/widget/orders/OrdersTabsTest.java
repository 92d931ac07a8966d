/*
 * Tests the orders tabs of the main window against a fresh StubServer for each test, driving the
 * real widgets through menus, buttons, clicks and key events. Each test first calls open with a
 * user, which logs in and builds the main window once, then reopens the named tab from the first
 * menu after clearing the tab pane. The fields injector, window and view carry that state between
 * helpers, so later open calls pass a null user. The helpers read the table as sorted order ids,
 * button disabled states, context menu items and the title and account of each order pad an action
 * opens.
 */
package au.com.bravitro.trademax.client.widget.orders;

import static au.com.bravitro.trademax.client.ClientHarness.click;
import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.lastWindow;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.MainWindow;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.widget.orderpad.shared.PriceSpinner;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
class OrdersTabsTest {

    /**
     * A new server per test keeps fills, cancels and edits to its state from leaking into the next
     * test.
     */
    private StubServer server;
    private Injector injector;
    /**
     * Root of the main window's scene, with the menu bar on top and the tab pane at the centre, as
     * the casts in menuItem and open expect.
     */
    private BorderPane window;
    /**
     * Content of the tab the helpers look in; open sets it, and aReopenedTabKeepsItsFilters points
     * it at a second tab.
     */
    private Node view;

    @BeforeEach
    void startServer() {
        server = StubServer.start(0, 0);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    @Test
    void openTabListsMyOpenOrdersAndOpensThePads() {
        open("adviser", "Open Orders");
        // 1003 is missing for the adviser but appears once Only my orders is cleared in
        // cancelAllCancelsMyOpenOrdersAfterConfirmation, so this list starts filtered to the
        // adviser's own orders.
        assertEquals("1001 1002 1004 1005 1006", ids());
        // With no order selected, the actions that need one start disabled, while the new-order
        // buttons below still open pads.
        assertTrue(disabled("#amendButton") && disabled("#tickUpButton") && disabled("#cloneButton"));
        // The trailing space is the empty account joined on by pad, which compares title + " " +
        // account.
        pad("New Order ", press("#newButton"));
        pad("New TMC Order ", press("#newTMCButton"));
        select(1001);
        pad("Amend Order 100001", press("#amendButton"));
        pad("Tick Order Up 100001", press("#tickUpButton"));
        pad("Tick Order Down 100001", press("#tickDownButton"));
        pad("Cancel Order 100001", press("#cancelButton"));
        pad("Clone Order 100001", press("#cloneButton"));
        // A double-click on the row opens the same amend pad as the button.
        pad("Amend Order 100001", doubleClick(row()));
        // Right-click on the row and Shift+F10 on the table must give the same menu; index 3 of
        // this list, used below, is Cancel.
        assertEquals("Amend,Tick Up,Tick Down,Cancel,Clone", menu(row()));
        assertEquals("Amend,Tick Up,Tick Down,Cancel,Clone", menu(table()));
        pad("Cancel Order 100001", () -> row().getContextMenu().getItems().get(3).fire());
    }

    @Test
    void ordersFollowPushesAndOnlyPricedOrdersTick() {
        open("adviser", "Open Orders");
        // Clears the price of 1005 on the server's worker, and the fill then pushes the unpriced
        // order to the client.
        server.onWorker(() -> server.getState().orders.get(1005L).price = null);
        server.console("fill 1005 1 33.5");
        select(1005);
        // waitFor is needed because the push arrives later; tick up turning disabled shows it has
        // arrived.
        waitFor(() -> view.lookup("#tickUpButton").isDisabled());
        // An order without a price may still be amended, cancelled and cloned; only ticking needs
        // a price.
        assertFalse(disabled("#amendButton") || disabled("#cancelButton") || disabled("#cloneButton"));
        assertTrue(disabled("#tickDownButton"));
        // After this second fill the order must leave the open list, as pushes drive the table.
        server.console("fill 1005 299 33.5");
        waitFor(() -> ids().equals("1001 1002 1004 1006"));
    }

    @Test
    void viewerMayNotEnterOrders() {
        open("viewer", "Open Orders");
        // The viewer sees 1003 too, unlike the adviser's first list.
        assertEquals("1001 1002 1003 1004 1005 1006", ids());
        assertTrue(disabled("#newButton") && disabled("#newTMCButton") && !fx(() -> view.lookup("#cancelAllButton").isVisible()));
        select(1001);
        assertTrue(disabled("#amendButton") && disabled("#tickUpButton") && disabled("#cancelButton") && disabled("#cloneButton"));
        // Counting windows before and after the double-click proves that no pad opened.
        int windows = fx(() -> Window.getWindows().size());
        fx(doubleClick(row()));
        assertEquals(windows, fx(() -> Window.getWindows().size()));
        // A leading "-" marks a disabled item, so every action is shown but none is allowed.
        assertEquals("-Amend,-Tick Up,-Tick Down,-Cancel,-Clone", menu(row()));
        // Menu 1 of the menu bar holds the market-direct pad, which is also denied.
        assertTrue(fx(() -> menuItem(1, "Market Direct Order Pad").isDisable()));
        open(null, "Completed Orders");
        select(1010);
        assertTrue(disabled("#cloneButton"));
        // An empty string means no context menu opened for the completed order.
        assertEquals("", menu(row()));
    }

    @Test
    void dealerClonesAnotherUsersOrderOnAMarketHeIsNotPermitted() {
        open("dealer", "Open Orders");
        // Clearing Only my orders brings another user's order, 1004, into view.
        fx(() -> check("#onlyMyOrdersCheckBox").setSelected(false));
        select(1004);
        List<Throwable> thrown = new ArrayList<>();
        // Collects uncaught exceptions on the thread fx runs on, so an exception thrown while
        // cloning fails the assertion below instead of only reaching the default handler.
        fx(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e)));
        try {
            fx(press("#cloneButton"));
            Node pad = lastWindow();
            // The clone pad must fill in the price of 1004, "4.1", despite the dealer lacking
            // permission on its market.
            waitFor(() -> "4.1".equals(((PriceSpinner) pad.lookup("#price")).getText()));
            assertEquals(List.of(), thrown);
        } finally {
            // Restored in finally so the handler outlives neither a failure nor this test.
            fx(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
        }
    }

    @Test
    void aReopenedTabKeepsItsFilters() {
        open("adviser", "Open Orders");
        // A second Open Orders tab is opened beside the first, at index 1, and kept for later.
        Node second = fx(() -> {
            menuItem(0, "Open Orders").fire();
            return ((TabPane) window.getCenter()).getTabs().get(1).getContent();
        });
        // SELL in the first tab leaves 1002 alone.
        fx(() -> choice("#sideChoice").setValue("SELL"));
        assertEquals("1002", ids());
        view = second;
        fx(() -> choice("#sideChoice").setValue("BUY"));
        open(null, "Open Orders");
        // Reopening shows the filters last chosen in either tab, not those of the first.
        assertEquals("BUY", fx(() -> choice("#sideChoice").getValue()), "the latest choice of either tab");
        fx(() -> {
            choice("#sideChoice").setValue("ALL");
            choice("#marketChoice").setValue("ASX");
            check("#onlyMyOrdersCheckBox").setSelected(false);
        });
        // ALL sides on ASX with others' orders gives 1002 1003 1006; reopening below must keep all
        // three filters.
        assertEquals("1002 1003 1006", ids());
        open(null, "Open Orders");
        assertEquals("1002 1003 1006", ids());
    }

    @Test
    void completedTabHidesExpiredOrdersUnlessAskedAndClones() {
        open("adviser", "Completed Orders");
        // 1012 is expired and hidden until Show expired is checked.
        assertEquals("1010 1011 1014", ids());
        fx(() -> check("#showExpiredCheckBox").setSelected(true));
        assertEquals("1010 1011 1012 1014", ids());
        select(1012);
        // A completed order offers Clone only.
        assertEquals("Clone", menu(row()));
        pad("Clone Order 100001", () -> row().getContextMenu().getItems().get(0).fire());
        open(null, "Completed Orders");
        // The Show expired choice survives reopening the tab.
        assertEquals("1010 1011 1012 1014", ids());
    }

    @Test
    void cancelAllCancelsMyOpenOrdersAfterConfirmation() {
        open("adviser", "Open Orders");
        // Posted with Platform.runLater so the test thread is free to wait for the confirmation
        // dialog and answer Yes.
        Platform.runLater(press("#cancelAllButton"));
        waitFor(() -> lastWindow() instanceof DialogPane);
        fx(() -> ((Button) ((DialogPane) lastWindow()).lookupButton(ButtonType.YES)).fire());
        waitFor(() -> table().getItems().isEmpty());
        fx(() -> check("#onlyMyOrdersCheckBox").setSelected(false));
        // Only the other user's order, 1003, is left open.
        assertEquals("1003", ids());
        open(null, "Completed Orders");
        // The cancelled orders join 1010 1011 1014, while the expired 1012 stays hidden.
        assertEquals("1001 1002 1004 1005 1006 1010 1011 1014", ids());
    }

    /** Opens the tab from the main window's menu, closing the one opened before. */
    private void open(String user, String tab) {
        // Only the first call logs in and builds the window, so later calls ignore the user and
        // tests pass null.
        if (injector == null) {
            injector = loggedIn(server, user);
            window = fx(() -> {
                Stage stage = new Stage();
                injector.getInstance(MainWindow.class).show(stage);
                return (BorderPane) stage.getScene().getRoot();
            });
        }
        view = fx(() -> {
            TabPane tabs = (TabPane) window.getCenter();
            // Clearing the tabs makes the menu's new tab index 0, which the next lines read.
            tabs.getTabs().clear();
            menuItem(0, tab).fire();
            return tabs.getTabs().get(0).getContent();
        });
        // Waits for the orders to load, so open only suits a tab whose filters leave at least one
        // order.
        waitFor(() -> !table().getItems().isEmpty());
    }

    private MenuItem menuItem(int menu, String text) {
        // Takes the first item whose text matches exactly; a missing item throws from get(0).
        return ((MenuBar) window.getTop()).getMenus().get(menu).getItems().filtered(item -> item.getText().equals(text)).get(0);
    }

    private TableView<Order> table() {
        return (TableView<Order>) view.lookup(".table-view");
    }

    private ChoiceBox<String> choice(String id) {
        return (ChoiceBox<String>) view.lookup(id);
    }

    private CheckBox check(String id) {
        return (CheckBox) view.lookup(id);
    }

    private String ids() {
        // Ids are sorted as strings, which matches numeric order here since all have four digits,
        // e.g. "1001 1002 1004".
        return fx(() -> table().getItems().stream().map(order -> order.getId().toString()).sorted().collect(joining(" ")));
    }

    private boolean disabled(String id) {
        return fx(() -> view.lookup(id).isDisabled());
    }

    /** Selects the order and waits for its row to be laid out, as a freshly opened tab may not be yet. */
    private void select(long id) {
        // getId() is unboxed for ==; an id not in the table throws from get(0).
        fx(() -> table().getSelectionModel().select(table().getItems().filtered(order -> order.getId() == id).get(0)));
        waitFor(() -> row() != null);
    }

    /** The row that shows the selected order now: a later layout may give it another row. */
    private TableRow<?> row() {
        return fx(() -> (TableRow<?>) view.lookupAll(".table-row-cell").stream().filter(row -> ((TableRow<?>) row).isSelected())
                .findFirst().orElse(null));
    }

    /**
     * The items of the context menu that opens on a right-click on the row, or Shift+F10 on the table,
     * "-" marking disabled ones; "" when none opens.
     */
    private String menu(Node target) {
        return fx(() -> {
            // The KeyEvent has shift set with F10, while the row gets a context menu request at
            // (1, 1).
            Event.fireEvent(target, target instanceof TableView ? new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F10, true, false, false, false)
                    : new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 1, 1, 1, 1, false, null));
            // The menu is hidden after reading so the next call finds only its own menu showing.
            return Window.getWindows().stream().filter(window -> window instanceof ContextMenu && window.isShowing()).findFirst().map(window -> {
                window.hide();
                return ((ContextMenu) window).getItems().stream().map(item -> (item.isDisable() ? "-" : "") + item.getText()).collect(joining(","));
            }).orElse("");
        });
    }

    /** Waits for the order pad the action opened to show the title and account, then closes it. */
    private void pad(String titleAndAccount, Runnable action) {
        fx(action);
        // The last window is taken as the pad the action just opened.
        Node pad = lastWindow();
        Stage stage = fx(() -> (Stage) pad.getScene().getWindow());
        // For example "Amend Order" + " " + "100001" gives "Amend Order 100001".
        waitFor(() -> titleAndAccount.equals(stage.getTitle() + " " + ((TextField) pad.lookup("#accountNumber")).getText()));
        // Hiding each pad keeps later lastWindow calls from finding it.
        fx(stage::hide);
    }

    private Runnable press(String button) {
        // view is read when the Runnable runs, not when it is built.
        return () -> click(view, button);
    }

    private Runnable doubleClick(TableRow<?> row) {
        // A primary-button click with a click count of 2; the row is the one passed when the
        // Runnable was built, not looked up again.
        return () -> Event.fireEvent(row, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, true, false, false, null));
    }
}
