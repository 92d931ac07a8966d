package au.com.bravitro.trademax.client.widget.orders;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.widget.PresenterFactory;
import au.com.bravitro.trademax.client.widget.WidgetContext;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Base view of the order tabs: the orders table with its columns, the side, market and
 * only-my-orders filters, a row context menu and double-click. The subclass's FXML (which holds
 * ordersTable, sideChoice, marketChoice and onlyMyOrdersCheckBox besides its own controls) is
 * loaded and bound here, so the subclass's @FXML fields are set when its constructor body runs.
 */
public abstract class AbstractSimpleOrdersTabView<P extends AbstractOrdersTabPresenter<P, V>, V extends AbstractSimpleOrdersTabView<P, V>>
        extends AbstractFXView<P> {

    private static final String ALL = "ALL";
    private static final String BUY = "BUY";
    private static final String SELL = "SELL";

    @FXML
    protected TableView<Order> ordersTable;
    @FXML
    protected ChoiceBox<String> sideChoice;
    @FXML
    protected ChoiceBox<String> marketChoice;
    @FXML
    protected CheckBox onlyMyOrdersCheckBox;

    private final AppContext appContext;
    /** The menu the context menu binding shows on non-empty rows. */
    private ContextMenu rowContextMenu;
    /** Whether initWidgetContext found choices of this tab saved in the context. */
    private boolean restoreFromContext;

    protected AbstractSimpleOrdersTabView(AppContext appContext, PresenterFactory presenterFactory) {
        this.appContext = appContext;
        initWidget(FXBinder.createAndBindUi(this));

        sideChoice.getItems().setAll(ALL, BUY, SELL);
        sideChoice.setConverter(new StringConverter<String>() {
            @Override
            public String toString(String side) {
                return side == null ? "" : side.charAt(0) + side.substring(1).toLowerCase();
            }

            @Override
            public String fromString(String string) {
                return null;
            }
        });
        sideChoice.setValue(ALL);
        marketChoice.getItems().setAll(ALL);
        marketChoice.setValue(ALL);

        initColumns();
        ordersTable.setRowFactory(table -> {
            final TableRow<Order> row = new TableRow<>();
            if (rowContextMenu != null) {
                row.contextMenuProperty().bind(Bindings.when(row.emptyProperty())
                        .then((ContextMenu) null).otherwise(rowContextMenu));
            }
            row.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2 && !row.isEmpty()) {
                    getPresenter().onOrderDoubleClicked(row.getItem());
                }
            });
            return row;
        });
        createContextMenuBinding(ordersTable.getSelectionModel().selectedItemProperty());
    }

    private void initColumns() {
        TableColumn<Order, Order.SideType> side = column("Side", 40.0, Order::sideProperty);
        TableColumn<Order, String> account = column("Account", 80.0, Order::accountNumberProperty);
        TableColumn<Order, String> security = column("Security", 70.0, Order::securityProperty);
        TableColumn<Order, BigDecimal> units = column("Units", 60.0, Order::unitsProperty);
        TableColumn<Order, BigDecimal> filled = column("Filled", 60.0, Order::filledProperty);
        TableColumn<Order, BigDecimal> price = column("Price", 60.0, Order::priceProperty);
        TableColumn<Order, Order.ClientOrderType> type = column("Type", 70.0, Order::orderTypeProperty);
        TableColumn<Order, Order.TimeValidityType> validity = column("Validity", 70.0, Order::validityProperty);
        TableColumn<Order, String> status = column("Status", 80.0, Order::statusProperty);
        TableColumn<Order, Date> placed = column("Placed", 110.0, Order::placedTimeProperty);
        placed.setCellFactory(c -> new TableCell<Order, Date>() {
            private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            @Override
            protected void updateItem(Date date, boolean empty) {
                super.updateItem(date, empty);
                setText(empty || date == null ? null : format.format(date));
            }
        });
        ordersTable.getColumns().setAll(Arrays.asList(side, account, security, units, filled, price, type, validity, status, placed));
        // Newest orders first.
        placed.setSortType(TableColumn.SortType.DESCENDING);
        ordersTable.getSortOrder().setAll(Collections.singletonList(placed));
    }

    private static <T> TableColumn<Order, T> column(String title, double minWidth, Callback<Order, ObservableValue<T>> value) {
        TableColumn<Order, T> column = new TableColumn<>(title);
        column.setMinWidth(minWidth);
        column.setCellValueFactory(features -> value.call(features.getValue()));
        return column;
    }

    /**
     * Shows the given orders, sorted as the table's columns say.
     */
    public void setOrders(ObservableList<? extends Order> orders) {
        SortedList<Order> sorted = new SortedList<Order>(orders);
        sorted.comparatorProperty().bind(ordersTable.comparatorProperty());
        ordersTable.setItems(sorted);
    }

    /**
     * The side, market and only-my-orders choices as one predicate; it changes whenever one of
     * them does.
     */
    ObservableValue<Predicate<OrderLite>> choicesFilter() {
        return new ObjectBinding<Predicate<OrderLite>>() {
            {
                bind(sideChoice.valueProperty(), marketChoice.valueProperty(), onlyMyOrdersCheckBox.selectedProperty());
            }

            @Override
            protected Predicate<OrderLite> computeValue() {
                final String side = sideChoice.getValue();
                final String market = marketChoice.getValue();
                final boolean onlyMine = onlyMyOrdersCheckBox.isSelected();
                return order -> (side == null || ALL.equals(side) || (order.getSide() != null && side.equals(order.getSide().name())))
                        && (market == null || ALL.equals(market) || (order.getExchangeMarket() != null && market.equals(order.getExchangeMarket().name())))
                        && (!onlyMine || order.isMyOrder(appContext));
            }
        };
    }

    public Order getSelectedOrder() {
        return ordersTable.getSelectionModel().getSelectedItem();
    }

    public BooleanProperty onlyMyOrdersFlagProperty() {
        return onlyMyOrdersCheckBox.selectedProperty();
    }

    /**
     * Offers All and every market, in priority order.
     */
    protected void configureMarketChoice() {
        List<String> markets = new ArrayList<>();
        markets.add(ALL);
        Arrays.stream(ExchangeMarket.values()).sorted(ExchangeMarket.PRIORITY_COMPARATOR)
                .forEach(market -> markets.add(market.name()));
        marketChoice.getItems().setAll(markets);
        marketChoice.setConverter(new StringConverter<String>() {
            @Override
            public String toString(String market) {
                return market == null ? "" : ALL.equals(market) ? "All" : ExchangeMarket.valueOf(market).getDisplayName();
            }

            @Override
            public String fromString(String string) {
                return null;
            }
        });
        marketChoice.setValue(ALL);
    }

    /**
     * Called by the host with the tab's saved context before the bind methods. The first time a
     * context is used by this tab, the choices are written into it rather than read from it.
     */
    public void initWidgetContext(WidgetContext widgetContext) {
        String marker = getWidgetContextPrefix() + "saved";
        restoreFromContext = widgetContext.getFlags().contains(marker);
        widgetContext.setFlag(marker);
    }

    /** Keeps the side choice in the context as prefix + "side-BUY" / "side-SELL" (none for All). */
    protected void bindSideChoiceToContext(WidgetContext widgetContext) {
        bindChoiceToContext(sideChoice, widgetContext, getWidgetContextPrefix() + "side-");
    }

    /** Keeps the market choice in the context as prefix + "market-ASX" and so on (none for All). */
    protected void bindMarketChoiceToContext(WidgetContext widgetContext) {
        bindChoiceToContext(marketChoice, widgetContext, getWidgetContextPrefix() + "market-");
    }

    /** Keeps the only-my-orders box in the context as prefix + "only-my-orders" while it is ticked. */
    protected void bindOnlyMyOrdersToContext(final WidgetContext widgetContext) {
        final String key = getWidgetContextPrefix() + "only-my-orders";
        if (restoreFromContext) {
            onlyMyOrdersCheckBox.setSelected(widgetContext.getFlags().contains(key));
        } else if (onlyMyOrdersCheckBox.isSelected()) {
            widgetContext.setFlag(key);
        }
        onlyMyOrdersCheckBox.selectedProperty().addListener((observable, oldValue, selected) -> {
            if (selected) {
                widgetContext.setFlag(key);
            } else {
                widgetContext.removeFlag(key);
            }
        });
    }

    private void bindChoiceToContext(final ChoiceBox<String> choice, final WidgetContext widgetContext, final String keyPrefix) {
        if (restoreFromContext) {
            String saved = ALL;
            for (String item : choice.getItems()) {
                if (widgetContext.getFlags().contains(keyPrefix + item)) {
                    saved = item;
                }
            }
            choice.setValue(saved);
        } else if (choice.getValue() != null && !ALL.equals(choice.getValue())) {
            widgetContext.setFlag(keyPrefix + choice.getValue());
        }
        choice.valueProperty().addListener((observable, oldValue, value) -> {
            for (String item : choice.getItems()) {
                widgetContext.removeFlag(keyPrefix + item);
            }
            if (value != null && !ALL.equals(value)) {
                widgetContext.setFlag(keyPrefix + value);
            }
        });
    }

    /** Prefix of this tab's flags in the widget context, e.g. "orders-open-". */
    protected abstract String getWidgetContextPrefix();

    protected abstract ContextMenuBinding createContextMenuBinding(ObservableValue<Order> selectedOrder);

    /**
     * The context menu of the table's rows. Its items are gathered from customiseContextMenu each
     * time it opens on a selected order.
     */
    public class ContextMenuBinding {

        private final ContextMenu contextMenu = new ContextMenu();

        public ContextMenuBinding(final ObservableValue<Order> selectedOrder) {
            contextMenu.setOnShowing(event -> {
                List<MenuItem> menuItems = new ArrayList<>();
                if (selectedOrder.getValue() != null) {
                    customiseContextMenu(menuItems);
                }
                contextMenu.getItems().setAll(menuItems);
            });
            rowContextMenu = contextMenu;
        }

        protected void customiseContextMenu(List<MenuItem> menuItems) {
        }
    }
}
