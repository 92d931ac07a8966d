/*
 * Opens the fills widget on a fresh stage against a per-test stub server, with CSV export sent to
 * a temp file. Tests check which fills are listed, how pushes and filters change the list, and
 * what gets exported. open follows the widget lifecycle: viewWillShow, then attaching the node to
 * a shown stage, then viewDidShow. The helpers then reach the toolbar (child 0) and the table
 * (child 1) by position. The last test hides the widget at awkward moments and expects no
 * exception on the FX thread.
 */
package au.com.bravitro.trademax.client.widget.fills;

import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.thrownOnFx;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.orders.MarketOrderId;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.orders.OrdersData;
import au.com.bravitro.trademax.client.support.CsvExporter;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Injector;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import javafx.collections.MapChangeListener;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FillsWidgetTest {

    final StubServer server = StubServer.start(0, 0);
    File csv;
    FillsWidget widget;
    FillsView view;

    @AfterEach
    void stop() {
        server.stop();
    }

    Injector open(boolean loadOrders) throws Exception {
        csv = File.createTempFile("fills", ".csv");
        // The child injector replaces CsvExporter with one whose chooseFile returns the temp file,
        // so exports write there without a file prompt.
        Injector injector = loggedIn(server, "adviser").createChildInjector(binder -> binder.bind(CsvExporter.class)
                .toInstance(new CsvExporter() {
                    @Override
                    protected File chooseFile(Window owner) {
                        return csv;
                    }
                }));
        fx(() -> {
            // With loadOrders false the widget starts with no orders known, which the first and
            // last tests rely on.
            if (loadOrders) {
                injector.getInstance(OrdersData.class).load();
            }
            widget = injector.getInstance(FillsWidget.class);
            widget.viewWillShow();
            view = (FillsView) widget.getNode();
            Stage stage = new Stage();
            stage.setScene(new Scene(view));
            stage.show();
            widget.viewDidShow();
        });
        return injector;
    }

    @SuppressWarnings("unchecked")
    String shown(boolean sorted) {
        // A comparator that always returns 0 keeps the table order, because Stream.sorted is
        // stable on ordered streams. With sorted true the ids compare as strings, so 607 sorts
        // after 5.
        return fx(() -> ((TableView<MDPFillAndInstrumentRow>) view.getChildren().get(1)).getItems().stream()
                .map(row -> row.getFill().getId()).sorted((a, b) -> sorted ? a.compareTo(b) : 0).collect(Collectors.joining(",")));
    }

    void waitShown(String ids) {
        waitFor(() -> ids.equals(shown(true)));
    }

    <T> T tool(int index) {
        // An unchecked cast: the caller's type argument chooses the control type expected at each
        // index.
        return fx(() -> (T) ((ToolBar) view.getChildren().get(0)).getItems().get(index));
    }

    void click(int index) {
        fx(() -> this.<ButtonBase>tool(index).fire());
    }

    String exported() {
        return fx(() -> {
            // Tool 6 fires the export, and the file is read within the same FX call.
            click(6);
            return Files.readString(csv.toPath());
        });
    }

    void pick(int index, String text) {
        TextField field = tool(index);
        fx(() -> {
            field.requestFocus();
            field.setText(text);
        });
        // Waits for a showing Popup, the suggestion list, before Enter takes its top entry.
        waitFor(() -> Window.getWindows().stream().anyMatch(window -> window instanceof Popup && window.isShowing()));
        fx(() -> field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false)));
    }

    @Test
    void showsTodaysFillsOfKnownOrdersWithPushesAndExportsThem() throws Exception {
        Injector injector = open(false);
        // Gives pushes time to arrive, so an empty table shows that fills of unknown orders are
        // held back.
        Thread.sleep(1000);
        assertEquals("", shown(false), "no order is known yet");
        fx(() -> injector.getInstance(OrdersData.class).load());
        // Compared unsorted, so this also fixes the table's row order.
        waitFor(() -> shown(false).equals("2,5,1,4,3"));

        server.console("amendfill 6 500 45.10");
        server.console("fill 1001 100 45.25");
        server.console("amendfill 1 60 118.40");
        // The new fill on order 1001 appears as 607. Amending fill 6 adds no row.
        waitFor(() -> shown(true).equals("1,2,3,4,5,607"));
        waitFor(() -> exported().contains("\r\nCBA.ASX Commonwealth Bank of Australia,100002,SELL,ASX,CP106,10:25:00.000,118.40,60,7104.00,T1,1002\r\n"));
        assertTrue(exported().contains(",ASX,CP101,") && exported().contains(",45.25,100,4525.00,T607,1001\r\n"), exported());
        // split drops the trailing empty string, so the 7 lines are the header plus the six listed
        // fills.
        assertEquals(7, exported().split("\r\n").length, "yesterday's fill 6 is left out");
    }

    @Test
    void filtersBySecurityAccountOptionsAndMyOrders() throws Exception {
        open(true);
        server.console("fill 1006 5");
        waitShown("1,2,3,4,5,607");

        // Each toggle is fired a second time to undo its filter before the next one is tried.
        click(3);
        waitShown("1,2,3,4,607");
        click(3);
        click(2);
        waitShown("607");
        // While tool 2's filter is on, the security field is disabled.
        assertTrue(fx(() -> this.<TextField>tool(0).isDisabled()));
        assertTrue(exported().contains(",1.250,5,625.000,"), "filled at the last price");
        click(2);

        pick(0, "TLS");
        waitShown("2,5");
        assertEquals("Telstra Group Limited", widget.getSubTitleProperty().get());
        pick(1, "100001");
        waitShown("2");
        // Tool 5 clears the filters, bringing back every fill and the "All" subtitle.
        click(5);
        waitShown("1,2,3,4,5,607");
        assertEquals("All", widget.getSubTitleProperty().get());
    }

    @Test
    void hidingBeforeTheFillsOrAReFilterArriveLeavesNothingRunning() throws Exception {
        OrdersData orders = open(false).getInstance(OrdersData.class);
        // The assertion expects that no exception reached the FX thread while the block ran.
        assertNull(thrownOnFx(() -> {
            fx(() -> {
                // hidden as the first order arrives, before the re-filter that it schedules runs
                orders.getOrdersByMarketIdIndex().addListener((MapChangeListener<MarketOrderId, OrderLite>) change -> widget.viewDidHide());
                orders.load();
            });
            waitFor(() -> !orders.getOrdersByMarketIdIndex().isEmpty());
            fx(() -> {
                widget.viewWillShow();
                // Showing and hiding again means the fill push below arrives while the widget is
                // hidden.
                widget.viewDidHide();
            });
            server.console("fill 1001 100 45.25");
        }));
    }
}
