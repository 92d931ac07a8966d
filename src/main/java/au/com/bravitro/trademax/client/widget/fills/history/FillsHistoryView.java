package au.com.bravitro.trademax.client.widget.fills.history;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AdviserCodeProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderFillProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.cell.AbbreviatedNumberCell;
import au.com.bravitro.trademax.client.support.cell.BigDecimalCellFactory;
import au.com.bravitro.trademax.client.support.cell.DateCellFactory;
import au.com.bravitro.trademax.client.support.cell.DollarCellFactory;
import au.com.bravitro.trademax.client.support.cell.SideCellFactory;
import au.com.bravitro.trademax.client.support.cell.value.ObservableValueFactory;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.support.format.Formats;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.widget.WidgetContext;
import au.com.bravitro.trademax.client.widget.fills.FillAndInstrumentRow;

import com.google.inject.Provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.util.Callback;
import javafx.util.StringConverter;

import javax.validation.ValidatorFactory;

/**
 * The fills history widget's view: the search criteria in a tool bar above the table of fills.
 * Search and the widget's refresh run the server search; Clear resets the criteria first.
 */
public class FillsHistoryView extends BorderPane {

    private final TextField instrumentTextField = new TextField();
    private final SuggestBox<InstrumentSearchResultProxy> instrumentSuggestBox;
    private final ComboBox<AdviserCodeProxy> adviserCodeComboBox = new ComboBox<>();
    private final CheckBox optionsCheckBox = new CheckBox("Options Only");
    private final CheckBox myOrdersCheckBox = new CheckBox("My Orders");
    private final TextField orderIdTextField = new TextField();
    private final DateTextField fromDateTextField = new DateTextField();
    private final DateTextField toDateTextField = new DateTextField();
    private final Button searchButton = new Button("Search");
    private final Button exportButton = new Button("Export");
    private final TableView<FillAndInstrumentRow> orderFillTable = new TableView<>();

    /** True only while Clear resets the criteria, so the instrument listener does not search. */
    private boolean isInClear = false;

    public FillsHistoryView(final FillsHistoryWidget widget, final WidgetContext widgetContext,
            Provider<ClientContext> clientContextProvider, ValidatorFactory validatorFactory) {
        instrumentTextField.setPromptText("Security");
        instrumentTextField.setMaxWidth(80.0);
        instrumentSuggestBox = new SuggestBoxBuilder<InstrumentSearchResultProxy>(instrumentTextField)
                .minimumNumberOfCharacters(2).visibleSuggestions(15)
                .popupSuggestionsDisplay().preferredListViewWidth(700.0)
                .buildDisplay().build();
        instrumentSuggestBox.setSearches(Collections.singletonList(
                new SuggestBoxSearchCategory<InstrumentSearchResultProxy>("Instruments", new InstrumentSearch(clientContextProvider), 15)));
        // Choosing an instrument goes through the widget context; the widget searches once the
        // instrument has arrived.
        instrumentSuggestBox.selectedObjectProperty().addListener((observable, oldValue, selected) ->
                widgetContext.setInstrumentId(selected != null ? InstrumentId.forId(selected.getInstrumentId()) : null));

        adviserCodeComboBox.setPromptText("Adviser");
        adviserCodeComboBox.setConverter(new StringConverter<AdviserCodeProxy>() {
            @Override
            public String toString(AdviserCodeProxy adviserCode) {
                return adviserCode != null ? adviserCode.getDescription() : "";
            }

            @Override
            public AdviserCodeProxy fromString(String string) {
                return null;
            }
        });
        // The prompt text shows again once the selection is cleared.
        adviserCodeComboBox.setButtonCell(new ListCell<AdviserCodeProxy>() {
            @Override
            protected void updateItem(AdviserCodeProxy item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? adviserCodeComboBox.getPromptText() : item.getDescription());
            }
        });
        clientContextProvider.get().getAdviserCodes().fire(new AbstractReceiver<List<AdviserCodeProxy>>() {
            @Override
            public void onSuccess(List<AdviserCodeProxy> adviserCodes) {
                adviserCodeComboBox.getItems().setAll(adviserCodes);
            }
        });

        // Options Only and an instrument exclude each other.
        optionsCheckBox.selectedProperty().addListener((observable, oldValue, selected) -> {
            if (selected) {
                instrumentSuggestBox.clear();
            }
            instrumentTextField.setDisable(selected);
        });

        orderIdTextField.setPromptText("Order Id");
        orderIdTextField.setPrefColumnCount(8);
        fromDateTextField.setPromptText("From");
        fromDateTextField.setPrefColumnCount(8);
        toDateTextField.setPromptText("To");
        toDateTextField.setPrefColumnCount(8);

        searchButton.setOnAction(event -> widget.refresh());
        exportButton.setOnAction(event -> widget.export());
        final Button clearButton = new Button("Clear");
        clearButton.setOnAction(event -> {
            isInClear = true;
            widgetContext.setInstrumentId(null);
            instrumentSuggestBox.clear();
            adviserCodeComboBox.setValue(null);
            optionsCheckBox.setSelected(false);
            myOrdersCheckBox.setSelected(false);
            orderIdTextField.clear();
            fromDateTextField.setDateValue(null);
            toDateTextField.setDateValue(null);
            isInClear = false;
            widget.refresh();
        });

        setTop(new ToolBar(instrumentTextField, adviserCodeComboBox, optionsCheckBox, myOrdersCheckBox,
                orderIdTextField, fromDateTextField, toDateTextField, searchButton, clearButton, exportButton));
        initTableColumns();
        setCenter(orderFillTable);
    }

    private void initTableColumns() {
        TableColumn<FillAndInstrumentRow, Date> dateColumn = column("Date", 80.0, row -> fill(row).executionTimestampProperty());
        dateColumn.setCellFactory(new DateCellFactory<FillAndInstrumentRow, Date>("dd/MM/yyyy"));

        TableColumn<FillAndInstrumentRow, String> descriptionColumn = column("Desc", 200.0, row -> {
            Instrument instrument = row.getInstrument();
            return new ReadOnlyObjectWrapper<>(instrument != null
                    ? instrument.getSecurityAndExchangeCode() + " " + instrument.getDescription() : null);
        });

        TableColumn<FillAndInstrumentRow, String> accountColumn = column("Account", 80.0, row -> fill(row).accountNumberProperty());

        TableColumn<FillAndInstrumentRow, SideTypeProxy> sideColumn = column("Side", 40.0, row -> fill(row).sideProperty());
        sideColumn.setCellFactory(new SideCellFactory<FillAndInstrumentRow, SideTypeProxy>() {
            @Override
            protected boolean isBuy(SideTypeProxy side) {
                return side == SideTypeProxy.BUY;
            }

            @Override
            protected boolean isSell(SideTypeProxy side) {
                return side == SideTypeProxy.SELL;
            }
        });

        TableColumn<FillAndInstrumentRow, String> venueColumn = column("Venue", 60.0, row -> {
            ExchangeMarket venue = fill(row).venueProperty().get();
            return new ReadOnlyObjectWrapper<>(venue != null ? venue.getDisplayName() : null);
        });

        TableColumn<FillAndInstrumentRow, String> brokerColumn = column("Broker", 60.0, row -> fill(row).brokerProperty());

        TableColumn<FillAndInstrumentRow, Date> timeColumn = column("Time", 60.0, row -> fill(row).executionTimestampProperty());
        timeColumn.setCellFactory(new DateCellFactory<FillAndInstrumentRow, Date>("HH:mm:ss"));

        TableColumn<FillAndInstrumentRow, BigDecimal> priceColumn = column("Price", 60.0, row -> new ReadOnlyObjectWrapper<>(price(row)));
        priceColumn.setCellFactory(new BigDecimalCellFactory<FillAndInstrumentRow>(Formats.CURRENCY_FORMAT));

        TableColumn<FillAndInstrumentRow, BigDecimal> quantityColumn = column("Quantity", 60.0, row -> fill(row).unitsProperty());
        quantityColumn.setCellFactory(new Callback<TableColumn<FillAndInstrumentRow, BigDecimal>, TableCell<FillAndInstrumentRow, BigDecimal>>() {
            @Override
            public TableCell<FillAndInstrumentRow, BigDecimal> call(TableColumn<FillAndInstrumentRow, BigDecimal> column) {
                return new AbbreviatedNumberCell<FillAndInstrumentRow>();
            }
        });

        TableColumn<FillAndInstrumentRow, BigDecimal> valueColumn = column("Value", 80.0, row -> new ReadOnlyObjectWrapper<>(value(row)));
        valueColumn.setCellFactory(new DollarCellFactory<FillAndInstrumentRow>());
        // The export finds this column by its id and writes the computed value.
        valueColumn.setId("valueColumn");

        TableColumn<FillAndInstrumentRow, String> tradeSlipColumn = column("Trade Slip", 60.0, row -> fill(row).tradeSlipProperty());
        TableColumn<FillAndInstrumentRow, String> crossRefColumn = column("XRef", 60.0, row -> fill(row).xrefProperty());

        orderFillTable.getColumns().setAll(List.of(dateColumn, descriptionColumn, accountColumn, sideColumn, venueColumn,
                brokerColumn, timeColumn, priceColumn, quantityColumn, valueColumn, tradeSlipColumn, crossRefColumn));

        // Newest fills first (the Date column holds the whole timestamp).
        dateColumn.setSortType(TableColumn.SortType.DESCENDING);
        orderFillTable.getSortOrder().setAll(Collections.singletonList(dateColumn));
    }

    private static <T> TableColumn<FillAndInstrumentRow, T> column(String title, double minWidth,
            final Callback<FillAndInstrumentRow, ObservableValue<T>> value) {
        TableColumn<FillAndInstrumentRow, T> column = new TableColumn<>(title);
        column.setMinWidth(minWidth);
        column.setCellValueFactory(new ObservableValueFactory<FillAndInstrumentRow, T>() {
            @Override
            protected ObservableValue<T> getObservableValue(FillAndInstrumentRow row) {
                return value.call(row);
            }
        });
        return column;
    }

    private static OrderFillProxy fill(FillAndInstrumentRow row) {
        return row.getOrderFillProxy();
    }

    /** The fill's raw price is in cents: 1234 is $12.34. */
    private static BigDecimal price(FillAndInstrumentRow row) {
        BigDecimal rawPrice = fill(row).priceProperty().get();
        return rawPrice != null ? rawPrice.movePointLeft(2) : null;
    }

    /**
     * Price times units, times the instrument's quotation factor and premium multiplier when both
     * are present (as the export computes it). Empty without a price or units.
     */
    private static BigDecimal value(FillAndInstrumentRow row) {
        BigDecimal price = price(row);
        BigDecimal units = fill(row).unitsProperty().get();
        if (price == null || units == null) {
            return null;
        }
        Instrument instrument = row.getInstrument();
        if (instrument != null && instrument.getPriceQuotationFactor() != null && instrument.getPremiumMultiplier() != null) {
            return price.multiply(units.multiply(instrument.getPriceQuotationFactor()).multiply(instrument.getPremiumMultiplier()));
        }
        return price.multiply(units);
    }

    /**
     * A non-null instrument shows its code in the security field; null clears the selection.
     * Options Only is offered only while no instrument is chosen.
     */
    public void updateView(Instrument instrument) {
        if (instrument != null) {
            instrumentTextField.setText(instrument.getSecurityAndExchangeCode());
        } else {
            instrumentSuggestBox.selectedObjectProperty().setValue(null);
        }
        optionsCheckBox.setDisable(instrument != null);
    }

    public boolean isInClear() {
        return isInClear;
    }

    public void displayFills(List<FillAndInstrumentRow> rows) {
        orderFillTable.getItems().setAll(rows);
        orderFillTable.sort();
    }

    public void clearTableAndDisposeRows() {
        List<FillAndInstrumentRow> rows = new ArrayList<>(orderFillTable.getItems());
        orderFillTable.getItems().clear();
        rows.forEach(FillAndInstrumentRow::dispose);
    }

    public void destroy() {
        clearTableAndDisposeRows();
        instrumentSuggestBox.destroy();
    }

    public TableView<FillAndInstrumentRow> getOrderFillTable() {
        return orderFillTable;
    }

    public ObjectProperty<AdviserCodeProxy> getSelectedAdviserCodeProperty() {
        return adviserCodeComboBox.valueProperty();
    }

    public boolean isShowOnlyOptions() {
        return optionsCheckBox.isSelected();
    }

    public boolean isOnlyMyOrders() {
        return myOrdersCheckBox.isSelected();
    }

    /** The order id typed, or null when the field is blank. */
    public String getOrderId() {
        String orderId = orderIdTextField.getText();
        return orderId == null || orderId.trim().isEmpty() ? null : orderId.trim();
    }

    public Date getFromDate() {
        return fromDateTextField.getDateValue();
    }

    public Date getToDate() {
        return toDateTextField.getDateValue();
    }

    public void disableSearchButton() {
        searchButton.setDisable(true);
    }

    public void enableSearchButton() {
        searchButton.setDisable(false);
    }

    public void disableExportButton() {
        exportButton.setDisable(true);
    }

    public void enableExportButton() {
        exportButton.setDisable(false);
    }
}
