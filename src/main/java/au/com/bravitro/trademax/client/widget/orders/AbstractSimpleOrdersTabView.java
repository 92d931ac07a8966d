/*
 * Base JavaFX view of the order tabs, built from the subclass's FXML. The constructor creates the
 * table columns, the rows' shared context menu with its keyboard shortcut, and the subclass's
 * ContextMenuBinding. The presenter then supplies the orders through setOrders, which lays a
 * filtered list and then a sorted list over them. The side, market and only-mine choices feed that
 * filter. Subclasses call the bind*ToContext methods from initWidgetContext to restore those
 * choices from widget-context flags and to save them there.
 */
package au.com.bravitro.trademax.client.widget.orders;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.widget.PresenterFactory;
import au.com.bravitro.trademax.client.widget.WidgetContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Base view of the order tabs: the orders table, its rows' context menu and double-click, and the
 * side, market and only-my-orders filters, kept in the widget context. Loads the subclass's FXML.
 */
public abstract class AbstractSimpleOrdersTabView<P extends AbstractOrdersTabPresenter<P, V>, V extends AbstractSimpleOrdersTabView<P, V>>
        extends AbstractFXView<P> {

    /**
     * Choice meaning any side or any market; when it is chosen, the filter lets every order
     * through on that count.
     */
    private static final String ALL = "ALL";

    @FXML
    protected TableView<Order> ordersTable;
    @FXML
    private ChoiceBox<String> sideChoice;
    @FXML
    private ChoiceBox<String> marketChoice;
    @FXML
    private CheckBox onlyMyOrdersCheckBox;

    private final AppContext appContext;
    /**
     * One menu is shared by every row, and ContextMenuBinding replaces its items whenever the
     * selection changes.
     */
    private final ContextMenu contextMenu = new ContextMenu();

    protected AbstractSimpleOrdersTabView(AppContext appContext, PresenterFactory presenterFactory) {
        this.appContext = appContext;
        // Must run first, because this call fills the FXML fields used below.
        initWidget(FXBinder.createAndBindUi(this));
        sideChoice.getItems().setAll(ALL, "BUY", "SELL");
        // The market choice is left empty here; configureMarketChoice fills it and selects ALL,
        // which is the value the filter in setOrders compares against.
        sideChoice.setValue(ALL);
        column("Side", p -> p.sideProperty().getValue());
        column("Account", p -> p.accountNumberProperty().getValue());
        column("Security", p -> p.securityCodeProperty().getValue() + "." + p.exchangeProperty().getValue().getDisplayName());
        column("Units", p -> p.unitsProperty().getValue());
        column("Filled", p -> p.filledUnitsProperty().getValue());
        column("Price", p -> p.priceProperty().getValue());
        column("Type", p -> p.orderTypeProperty().getValue());
        column("Validity", p -> p.timeValidityProperty().getValue());
        column("Status", p -> p.statusProperty().getValue());
        // %tF gives the ISO date, and %<tT reuses the same timestamp to give the 24-hour time
        // after a space.
        column("Placed", p -> String.format("%tF %<tT", p.placedTimestampProperty().getValue()));
        ordersTable.setRowFactory(table -> {
            TableRow<Order> row = new TableRow<>();
            // Empty filler rows get no menu, so right-clicking below the last order shows nothing.
            row.contextMenuProperty().bind(Bindings.when(row.emptyProperty()).then((ContextMenu) null).otherwise(contextMenu));
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && !row.isEmpty()) {
                    getPresenter().onOrderDoubleClicked(row.getItem());
                }
            });
            return row;
        });
        // Shift+F10 and the menu key go to the table, which holds the focus: they open the selected
        // order's menu (not every platform turns them into a context menu request)
        ordersTable.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            // && binds tighter than ||, so either key works, but only while an order is selected.
            if ((event.getCode() == KeyCode.F10 && event.isShiftDown() || event.getCode() == KeyCode.CONTEXT_MENU)
                    && getSelectedOrder() != null) {
                Bounds bounds = ordersTable.localToScreen(ordersTable.getBoundsInLocal());
                // Opens a quarter of the way across and halfway down the table; for a table at
                // screen 100,200 that is 800 by 400, the menu opens at 300,400.
                contextMenu.show(ordersTable, bounds.getMinX() + bounds.getWidth() / 4, bounds.getMinY() + bounds.getHeight() / 2);
            }
        });
        // This runs inside the base constructor, so the subclass override executes before the
        // subclass's own fields are set. The returned binding is not kept; the selection listener
        // it registers keeps it reachable.
        createContextMenuBinding(ordersTable.getSelectionModel().selectedItemProperty());
    }

    private void column(String title, Function<OrderProxy, Object> value) {
        TableColumn<Order, Object> column = new TableColumn<>(title);
        // Each column reads its value from the row order's proxy by passing the given accessor to
        // the order's select.
        column.setCellValueFactory(cell -> cell.getValue().select(value));
        ordersTable.getColumns().add(column);
    }

    /** Shows the orders that pass the tab's filter and the side, market and only-mine choices. */
    void setOrders(ObservableList<OrderLite> orders, ObservableValue<Predicate<OrderLite>> tabFilter) {
        FilteredList<OrderLite> filtered = new FilteredList<>(orders);
        // The predicate is rebuilt whenever the tab filter or any of the three choices changes,
        // and it captures their values at that moment. Example: side BUY, market ALL and only-mine
        // off keep an order only when the tab filter passes and its side prints as BUY. A null
        // side prints as null, so it never matches BUY or SELL.
        filtered.predicateProperty().bind(Bindings.createObjectBinding(() -> {
            String side = sideChoice.getValue();
            String market = marketChoice.getValue();
            boolean onlyMine = onlyMyOrdersCheckBox.isSelected();
            return tabFilter.getValue().and(order -> (side.equals(ALL) || side.equals(String.valueOf(order.getProxy().sideProperty().getValue())))
                    && (market.equals(ALL) || market.equals(String.valueOf(order.getProxy().exchangeMarketProperty().getValue())))
                    && (!onlyMine || order.isMyOrder(appContext)));
        }, tabFilter, sideChoice.valueProperty(), marketChoice.valueProperty(), onlyMyOrdersCheckBox.selectedProperty()));
        SortedList<Order> sorted = new SortedList<>(filtered);
        // Binding to the table's comparator makes column-header sorting reorder this derived list
        // and leaves the source list untouched.
        sorted.comparatorProperty().bind(ordersTable.comparatorProperty());
        ordersTable.setItems(sorted);
    }

    public Order getSelectedOrder() {
        return ordersTable.getSelectionModel().getSelectedItem();
    }

    public BooleanProperty onlyMyOrdersFlagProperty() {
        return onlyMyOrdersCheckBox.selectedProperty();
    }

    protected void configureMarketChoice() {
        marketChoice.getItems().setAll(ALL);
        // The markets follow ALL in ExchangeMarket declaration order, by enum name, which is what
        // the filter compares with each order's market.
        for (ExchangeMarket market : ExchangeMarket.values()) {
            marketChoice.getItems().add(market.name());
        }
        marketChoice.setValue(ALL);
    }

    public void initWidgetContext(WidgetContext widgetContext) {
    }

    protected void bindSideChoiceToContext(WidgetContext widgetContext) {
        // The side choice's own item list is passed in, so any of its entries can be restored.
        keep(widgetContext, "side-", sideChoice.valueProperty(), sideChoice.getItems());
    }

    protected void bindMarketChoiceToContext(WidgetContext widgetContext) {
        keep(widgetContext, "market-", marketChoice.valueProperty(), marketChoice.getItems());
    }

    protected void bindOnlyMyOrdersToContext(WidgetContext widgetContext) {
        keep(widgetContext, "only-my-orders-", onlyMyOrdersCheckBox.selectedProperty(), List.of(true, false));
    }

    /** Restores the value from the flag prefix + name + value, and keeps that flag in step with it. */
    private <T> void keep(WidgetContext widgetContext, String name, Property<T> value, List<T> values) {
        // Example: with the prefix orders-open-, the side filter uses flags such as
        // orders-open-side-BUY.
        String key = getWidgetContextPrefix() + name;
        for (T saved : values) {
            // If flags for several values are present, the last of them in the values list wins.
            if (widgetContext.getFlags().contains(key + saved)) {
                value.setValue(saved);
            }
        }
        // Records the current value even when nothing was restored, so a new tab saves its
        // default.
        widgetContext.setFlag(key + value.getValue());
        value.addListener((observable, oldValue, newValue) -> {
            // one saved value per filter, whichever tab of this kind chose it last
            values.forEach(each -> widgetContext.removeFlag(key + each));
            widgetContext.setFlag(key + newValue);
        });
    }

    /** Prefix of this tab's flags in the widget context, e.g. "orders-open-". */
    protected abstract String getWidgetContextPrefix();

    protected abstract ContextMenuBinding createContextMenuBinding(ObservableValue<Order> selectedOrder);

    /**
     * The rows' context menu, holding the items customiseContextMenu gives: set when an order is
     * selected, before the menu is asked for, as a menu with no items never shows.
     */
    public abstract class ContextMenuBinding {

        public ContextMenuBinding(ObservableValue<Order> selectedOrder) {
            // Also fires when the selection clears; each time, the items are rebuilt from nothing
            // and replace the menu's whole list.
            selectedOrder.addListener((observable, oldOrder, newOrder) -> {
                List<MenuItem> menuItems = new ArrayList<>();
                customiseContextMenu(menuItems);
                contextMenu.getItems().setAll(menuItems);
            });
        }

        protected abstract void customiseContextMenu(List<MenuItem> menuItems);
    }
}
