/*
 * Lays out the fills history as a toolbar of search criteria above a table of fill rows. The
 * owning widget reads the criteria through the getters and hands rows to displayFills, while
 * Search, Clear and Export call back into the widget. Picking an instrument writes its id into the
 * widget context, and updateView reflects an instrument back into the field. Rows belong to the
 * table: clearTableAndDisposeRows and destroy dispose them after removing them. isInClear lets
 * listeners recognise changes made by Clear.
 */
package au.com.bravitro.trademax.client.widget.fills.history;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AdviserCodeProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderFillProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.ComboBoxStringConverter;
import au.com.bravitro.trademax.client.support.cell.AbbreviatedNumberCell;
import au.com.bravitro.trademax.client.support.cell.BigDecimalCellFactory;
import au.com.bravitro.trademax.client.support.cell.DateCellFactory;
import au.com.bravitro.trademax.client.support.cell.DollarCellFactory;
import au.com.bravitro.trademax.client.support.cell.SideCellFactory;
import au.com.bravitro.trademax.client.support.cell.value.ValueFactory;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.support.format.Formats;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.widget.WidgetContext;
import au.com.bravitro.trademax.client.widget.fills.FillAndInstrumentRow;

import com.google.inject.Provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import javax.validation.ValidatorFactory;

/**
 * The fills history: the search criteria above the table of fills.
 */
public class FillsHistoryView extends BorderPane {

    /**
     * The suggest box wraps this field, so text set on it, as in updateView, shows in the box.
     */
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
    /** True while Clear resets the criteria. */
    private boolean isInClear = false;

    public FillsHistoryView(FillsHistoryWidget widget, WidgetContext widgetContext,
            Provider<ClientContext> clientContextProvider, ValidatorFactory validatorFactory) {
        instrumentTextField.setPromptText("Security");
        instrumentTextField.setPrefWidth(80.0);
        // minimumNumberOfCharacters(2) means nothing is looked up until two characters are typed.
        // visibleSuggestions(15) limits how many rows the list shows at once.
        instrumentSuggestBox = new SuggestBoxBuilder<InstrumentSearchResultProxy>(instrumentTextField)
                .search("Instruments", new InstrumentSearch(clientContextProvider), 15)
                .minimumNumberOfCharacters(2).visibleSuggestions(15).preferredListViewWidth(700.0).build();
        // A pick writes its id into the shared context, and clearing the pick writes null, so the
        // context's listeners follow the box.
        instrumentSuggestBox.selectedObjectProperty().addListener((o, old, selected) ->
                widgetContext.setInstrumentId(selected != null ? InstrumentId.forId(selected.getInstrumentId()) : null));

        adviserCodeComboBox.setPromptText("Adviser");
        // A null value renders as an empty string.
        adviserCodeComboBox.setConverter(new ComboBoxStringConverter<AdviserCodeProxy>() {
            @Override
            public String toString(AdviserCodeProxy adviserCode) {
                return adviserCode != null ? adviserCode.getDescription() : "";
            }
        });
        // Adviser codes load once and asynchronously, so the box stays empty until the reply
        // arrives.
        clientContextProvider.get().getAdviserCodes().fire(new AbstractReceiver<List<AdviserCodeProxy>>() {
            @Override
            public void onSuccess(List<AdviserCodeProxy> adviserCodes) {
                adviserCodeComboBox.getItems().setAll(adviserCodes);
            }
        });

        // Options Only and an instrument exclude each other
        optionsCheckBox.selectedProperty().addListener((o, old, selected) -> {
            // Selecting Options Only clears any chosen instrument and disables the field.
            // Unselecting it only re-enables the field.
            if (selected) {
                instrumentSuggestBox.clear();
            }
            instrumentTextField.setDisable(selected);
        });

        orderIdTextField.setPromptText("Order Id");
        orderIdTextField.setPrefWidth(80.0);
        fromDateTextField.setPromptText("From");
        fromDateTextField.setPrefWidth(90.0);
        toDateTextField.setPromptText("To");
        toDateTextField.setPrefWidth(90.0);
        searchButton.setOnAction(event -> widget.refresh());
        exportButton.setOnAction(event -> widget.export());
        Button clearButton = new Button("Clear");
        clearButton.setOnAction(event -> {
            // isInClear is true only across the resets below. Listeners fired by them, such as
            // those on the context id, the suggest box and the check boxes, can check it and skip
            // their own work, leaving one refresh at the end.
            isInClear = true;
            widgetContext.setInstrumentId(null);
            instrumentSuggestBox.clear();
            adviserCodeComboBox.setValue(null);
            // Clearing this also re-enables the instrument field through the options listener.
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

        // Date and Time read the same timestamp and differ only in format.
        TableColumn<FillAndInstrumentRow, Date> dateColumn = fillColumn("Date", fill -> fill.executionTimestampProperty().get());
        dateColumn.setCellFactory(new DateCellFactory<>("dd/MM/yyyy"));
        TableColumn<FillAndInstrumentRow, SideTypeProxy> sideColumn = fillColumn("Side", fill -> fill.sideProperty().get());
        // A side is marked buy or sell by comparison with the two proxy constants; any other side
        // matches neither.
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
        TableColumn<FillAndInstrumentRow, Date> timeColumn = fillColumn("Time", fill -> fill.executionTimestampProperty().get());
        timeColumn.setCellFactory(new DateCellFactory<>("HH:mm:ss"));
        // Shows the fill's cents as dollars through price().
        TableColumn<FillAndInstrumentRow, BigDecimal> priceColumn = fillColumn("Price", FillsHistoryView::price);
        priceColumn.setCellFactory(new BigDecimalCellFactory<>(Formats.CURRENCY_FORMAT));
        TableColumn<FillAndInstrumentRow, BigDecimal> quantityColumn = fillColumn("Quantity", fill -> fill.unitsProperty().get());
        quantityColumn.setCellFactory(column -> new AbbreviatedNumberCell<>());
        // Uses column rather than fillColumn because the value needs the row's instrument as well
        // as its fill.
        TableColumn<FillAndInstrumentRow, BigDecimal> valueColumn = column("Value", FillsHistoryView::value);
        valueColumn.setCellFactory(new DollarCellFactory<>());
        // the export finds the column by its id
        valueColumn.setId("valueColumn");

        // The Desc and Value columns read the row's instrument, so every row shown needs a
        // non-null instrument.
        orderFillTable.getColumns().setAll(List.of(dateColumn,
                column("Desc", row -> row.getInstrument().getSecurityAndExchangeCode() + " " + row.getInstrument().getDescription()),
                fillColumn("Account", fill -> fill.accountNumberProperty().get()), sideColumn,
                fillColumn("Venue", fill -> fill.venueProperty().get().getDisplayName()),
                fillColumn("Broker", fill -> fill.brokerProperty().get()), timeColumn, priceColumn, quantityColumn, valueColumn,
                fillColumn("Trade Slip", fill -> fill.tradeSlipProperty().get()), fillColumn("XRef", fill -> fill.xrefProperty().get())));
        // newest first
        dateColumn.setSortType(TableColumn.SortType.DESCENDING);
        // displayFills calls sort(), which reapplies this order to each new set of rows.
        orderFillTable.getSortOrder().add(dateColumn);
        setCenter(orderFillTable);
    }

    /**
     * Wraps a row function in a cell value factory. fillColumn adapts functions of the fill alone
     * by passing in the row's fill.
     */
    private static <T> TableColumn<FillAndInstrumentRow, T> column(String title, Function<FillAndInstrumentRow, T> value) {
        TableColumn<FillAndInstrumentRow, T> column = new TableColumn<>(title);
        column.setCellValueFactory(new ValueFactory<FillAndInstrumentRow, T>() {
            @Override
            protected T getValue(FillAndInstrumentRow row) {
                return value.apply(row);
            }
        });
        return column;
    }

    private static <T> TableColumn<FillAndInstrumentRow, T> fillColumn(String title, Function<OrderFillProxy, T> value) {
        return column(title, row -> value.apply(row.getOrderFillProxy()));
    }

    /** The fill's raw price is in cents: 1234 is $12.34. */
    private static BigDecimal price(OrderFillProxy fill) {
        // movePointLeft changes only the scale, so the conversion never rounds.
        return fill.priceProperty().get().movePointLeft(2);
    }

    /** Price times units, times both instrument factors when both are present (as exported). */
    private static BigDecimal value(FillAndInstrumentRow row) {
        // For example, a price of 1234 cents and 100 units give 12.34 × 100 = 1234.00. With
        // factors 1 and 100 the result is 123400.00. If either factor is null, the plain product
        // is returned.
        BigDecimal value = price(row.getOrderFillProxy()).multiply(row.getOrderFillProxy().unitsProperty().get());
        Instrument instrument = row.getInstrument();
        if (instrument.getPriceQuotationFactor() != null && instrument.getPremiumMultiplier() != null) {
            return value.multiply(instrument.getPriceQuotationFactor()).multiply(instrument.getPremiumMultiplier());
        }
        return value;
    }

    /** Shows the instrument's code, or clears the selection for null; Options Only only without one. */
    public void updateView(Instrument instrument) {
        // A known instrument only sets the text and leaves the selected object as it is. Null
        // clears the selection, and through the listener above that sets the context id to null if
        // it was not already null.
        if (instrument != null) {
            instrumentTextField.setText(instrument.getSecurityAndExchangeCode());
        } else {
            instrumentSuggestBox.selectedObjectProperty().setValue(null);
        }
        // Options Only is disabled while an instrument is shown, the counterpart of the options
        // listener clearing the instrument.
        optionsCheckBox.setDisable(instrument != null);
    }

    public boolean isInClear() {
        return isInClear;
    }

    public void displayFills(List<FillAndInstrumentRow> rows) {
        // setAll replaces the rows without disposing the old ones. Use clearTableAndDisposeRows
        // when they must be disposed.
        orderFillTable.getItems().setAll(rows);
        orderFillTable.sort();
    }

    public void clearTableAndDisposeRows() {
        // The rows are copied before the clear so they can be disposed once the table no longer
        // shows them; disposing them first would leave displayed rows without an instrument.
        List<FillAndInstrumentRow> rows = new ArrayList<>(orderFillTable.getItems());
        orderFillTable.getItems().clear();
        rows.forEach(FillAndInstrumentRow::dispose);
    }

    public void destroy() {
        clearTableAndDisposeRows();
        // Rows are disposed before the suggest box is torn down.
        instrumentSuggestBox.destroy();
    }

    public TableView<FillAndInstrumentRow> getOrderFillTable() {
        return orderFillTable;
    }

    public ObjectProperty<AdviserCodeProxy> getSelectedAdviserCodeProperty() {
        // Returns the combo's own value property, so listeners and bindings on it follow the
        // selection directly.
        return adviserCodeComboBox.valueProperty();
    }

    public boolean isShowOnlyOptions() {
        return optionsCheckBox.isSelected();
    }

    public boolean isOnlyMyOrders() {
        return myOrdersCheckBox.isSelected();
    }

    /** Null when blank. */
    public String getOrderId() {
        // Blank text, including text of only spaces, gives null; otherwise the id is returned
        // trimmed.
        return orderIdTextField.getText().isBlank() ? null : orderIdTextField.getText().trim();
    }

    public Date getFromDate() {
        return fromDateTextField.getDateValue();
    }

    public Date getToDate() {
        return toDateTextField.getDateValue();
    }

    /**
     * The widget toggles these buttons; the view never changes their state itself.
     */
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
