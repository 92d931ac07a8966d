/*
 * Opens the fills history widget for a given user against a per-test stub server. CSV export goes
 * to a temp file, and notifications are caught by registering the test on the EventBus. open shows
 * the widget and waits for its first search. rows treats a search as finished once the search tool
 * (tool 7) is enabled again and the table has rows. column gathers the distinct values of one
 * column, so searches are checked by result sets.
 */
package au.com.bravitro.trademax.client.widget.fills.history;

import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.thrownOnFx;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.domain.AdviserCodeProxy;
import au.com.bravitro.trademax.client.events.ShowNotificationEvent;
import au.com.bravitro.trademax.client.support.CsvExporter;
import au.com.bravitro.trademax.client.widget.fills.FillAndInstrumentRow;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Injector;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FillsHistoryWidgetTest {

    final StubServer server = StubServer.start(0, 0);
    final List<String> notices = new CopyOnWriteArrayList<>();
    File csv;
    FillsHistoryWidget widget;
    FillsHistoryView view;
    boolean searchingDisabled;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Subscribe
    public void notice(ShowNotificationEvent event) {
        notices.add(event.getMessage());
    }

    void open(String user) throws Exception {
        csv = File.createTempFile("history", ".csv");
        Injector injector = loggedIn(server, user).createChildInjector(binder -> binder.bind(CsvExporter.class)
                .toInstance(new CsvExporter() {
                    @Override
                    protected File chooseFile(Window owner) {
                        return csv;
                    }
                }));
        // Registered before the widget opens, so the notice from its first search is caught.
        injector.getInstance(EventBus.class).register(this);
        fx(() -> {
            widget = injector.getInstance(FillsHistoryWidget.class);
            widget.viewWillShow();
            view = (FillsHistoryView) widget.getNode();
            Stage stage = new Stage();
            stage.setScene(new Scene(view));
            stage.show();
            widget.viewDidShow();
            // True only if both the search tool and the first additional button are disabled right
            // after viewDidShow, while the first search runs.
            searchingDisabled = tool(7).isDisabled() && widget.getAdditionalButtons().get(0).isDisabled();
        });
        rows();
    }

    int rows() {
        // Needs both an enabled search tool and at least one row, so a search that returns nothing
        // would never pass this wait.
        waitFor(() -> !tool(7).isDisabled() && !view.getOrderFillTable().getItems().isEmpty());
        return fx(() -> view.getOrderFillTable().getItems().size());
    }

    <T extends javafx.scene.Node> T tool(int index) {
        return fx(() -> (T) ((ToolBar) view.getTop()).getItems().get(index));
    }

    void click(int index) {
        fx(() -> this.<ButtonBase>tool(index).fire());
    }

    String exported() {
        return fx(() -> Files.readString(csv.toPath()));
    }

    void search() {
        click(7);
        rows();
    }

    @SuppressWarnings("unchecked")
    Set<Object> column(int index) {
        return fx(() -> {
            TableView<FillAndInstrumentRow> table = (TableView<FillAndInstrumentRow>) view.getCenter();
            // Values go into a set, so duplicates and row order do not matter.
            return table.getItems().stream().map(row -> table.getColumns().get(index).getCellObservableValue(row).getValue())
                    .collect(Collectors.toSet());
        });
    }

    @Test
    void capsTheSearchAt500AndExportsEveryFill() throws Exception {
        open("adviser");
        assertTrue(searchingDisabled);
        // The first search is capped at 500 rows and raises exactly one notification.
        assertEquals(500, rows());
        assertEquals(List.of("More than 500 fills found. Capped number of displayed fills to 500"), notices);

        click(9);
        // Export runs its own search: 607 lines are a header plus 606 fills, more than the 500
        // shown.
        waitFor(() -> exported().split("\r\n").length == 607);
        // Exported dates use yyyy/MM/dd, while the date fields below take dd/MM/yyyy.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertTrue(exported().contains("\r\n" + today + " 11:05:00,TLS.ASX Telstra Group Limited,100001,BUY,CXA,CP101,"
                + today + " 11:05:00,4.10,2000,8200.00,T2,1004\r\n"));
        // hidden while a search and an export's search are in flight
        assertNull(thrownOnFx(() -> fx(() -> {
            click(7);
            click(9);
            widget.viewDidHide();
        })));
    }

    @Test
    void searchesWithTheFilters() throws Exception {
        open("dealer");
        // Tool 3 narrows the search, and it is fired again afterwards to turn it off.
        click(3);
        search();
        assertEquals(Set.of("1003", "1013", "1015"), column(11));
        click(3);

        fx(() -> {
            ComboBox<AdviserCodeProxy> adviser = tool(1);
            // Item 1 of the adviser list limits results to account 100003. Setting null on the
            // next step clears it.
            adviser.setValue(adviser.getItems().get(1));
        });
        search();
        assertEquals(Set.of("100003"), column(2));
        fx(() -> this.<ComboBox<?>>tool(1).setValue(null));

        click(2);
        search();
        assertEquals(Set.of("BHPRK9.ASX BHP Group Call Option Jun 46.00"), column(1));
        // cents / 100 x units x 1 x 100
        assertTrue(fx(() -> view.getOrderFillTable().getItems().stream().allMatch(row -> row.getOrderFillProxy().priceProperty().get()
                .multiply(row.getOrderFillProxy().unitsProperty().get()).compareTo((java.math.BigDecimal) view.getOrderFillTable()
                        .getColumns().get(9).getCellObservableValue(row).getValue()) == 0)));
        click(2);

        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fx(() -> {
            this.<TextField>tool(4).setText("1015");
            // Tool 4 takes 1015, one of the values column 11 showed above. Tools 5 and 6 both take
            // today's date.
            this.<TextField>tool(5).setText(today);
            this.<TextField>tool(6).setText(today);
        });
        search();
        assertEquals(Set.of("T5"), column(10));
        click(8);
        // After tool 8, the next completed search is back at the 500 cap.
        assertEquals(500, rows());
    }
}
