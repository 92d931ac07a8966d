/*
 * Shows today's trade fills in a filterable table under a toolbar, which holds instrument and
 * account suggest boxes, Options Only and My Orders check boxes, and Search, Clear and Export
 * buttons. addRow registers rows in a map keyed by fill id, and updateFills changes them in place.
 * Rows reach the table only when applyFilterAndDisplayResults runs shouldDisplayRow over every
 * stored row. Search, fill updates and changes to the options, account and My Orders controls all
 * re-run that filter, while isInClear stops Clear from re-running it once for each control it
 * resets. The chosen instrument is written to the widget context, and the filter reads it back
 * from there.
 */
package au.com.bravitro.trademax.client.widget.fills;

import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.search.BackOfficeAccountSuggestBoxSearch;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.CsvExporter;
import au.com.bravitro.trademax.client.support.TableViewStringGenerator;
import au.com.bravitro.trademax.client.support.cell.AbbreviatedNumberCell;
import au.com.bravitro.trademax.client.support.cell.BigDecimalCellFactory;
import au.com.bravitro.trademax.client.support.cell.DateCellFactory;
import au.com.bravitro.trademax.client.support.cell.DollarCellFactory;
import au.com.bravitro.trademax.client.support.cell.SideCellFactory;
import au.com.bravitro.trademax.client.support.cell.value.ObservableValueFactory;
import au.com.bravitro.trademax.client.support.date.DateUtil;
import au.com.bravitro.trademax.client.support.format.Formats;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.support.table.FixedConstrainedResizePolicy;
import au.com.bravitro.trademax.client.support.table.MyTableView;
import au.com.bravitro.trademax.client.support.table.TableViewSortUtil;
import au.com.bravitro.trademax.client.support.table.TableViewUtil;
import au.com.bravitro.trademax.client.widget.WidgetContext;

import com.dionglobal.trademax.mdp.protocol.DTSide;
import com.dionglobal.trademax.mdp.protocol.MDPExecutionReportFill;
import com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils;
import com.google.inject.Provider;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Encapsulates the view of a fills widget.
 *
 */
public class FillsView extends VBox {
	private final FillsWidget widget; 
    private final WidgetContext widgetContext;
    private final TextField instrumentTextField;
    private final CheckBox optionsCheckBox;
	private final SuggestBox<InstrumentSearchResultProxy> instrumentSuggestBox;
    private final TableView<MDPFillAndInstrumentRow> orderFillTable;
	/**
	 * Shared by the Time column's cells and the CSV export, so both show times to the millisecond,
	 * for example 14:03:27.125.
	 */
	private final String timestampFormat = "HH:mm:ss.SSS";
	private final SuggestBox<AccountProxy> accountSuggestBox;
	private final CheckBox myOrdersCheckBox;
	/**
	 * Holds every row ever added, keyed by fill id, whether or not it passes the current filter;
	 * the table's items are only the filtered subset rebuilt from this map.
	 */
	private final Map<String, MDPFillAndInstrumentRow> allFills = new HashMap<String, MDPFillAndInstrumentRow>();
	/**
	 * True only while the Clear handler resets controls, so their listeners skip the filter and
	 * the widget refreshes once at the end.
	 */
	private boolean isInClear = false;

	public FillsView(final FillsWidget widget, final WidgetContext widgetContext, Provider<ClientContext> clientContextProvider, 
			final CsvExporter csvExporter, Provider<BackOfficeAccountContext> backOfficeAccountContextProvider) {
		this.widget = widget;
		this.widgetContext = widgetContext;

		instrumentTextField = new TextField();
		instrumentTextField.setPromptText("Security");
		instrumentTextField.setMaxWidth(80.0);

		// The instrument search starts after two typed characters and lists up to 15 matches in a
		// 700-pixel popup.
		instrumentSuggestBox = new SuggestBoxBuilder(instrumentTextField)
				.minimumNumberOfCharacters(2).visibleSuggestions(15)
				.popupSuggestionsDisplay().preferredListViewWidth(700.0)
				.buildDisplay().build();

		instrumentSuggestBox
				.setSearches(Arrays
						.asList(new SuggestBoxSearchCategory<InstrumentSearchResultProxy>(
								"Instruments", new InstrumentSearch(
										clientContextProvider), 15)));

		final Button clearButton = new Button("Clear");
		clearButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// The flag is raised before any control is reset so the options and account
				// listeners see it, and lowered before refresh so later user changes filter again.
				isInClear = true;
				// Clearing the context instrument drops the instrument filter, since
				// shouldDisplayRow reads the id from the context and not from the suggest box.
				widgetContext.setInstrumentId(null);
				instrumentSuggestBox.clear();
				optionsCheckBox.setSelected(false);
				accountSuggestBox.clear();
				isInClear = false;
				widget.refresh();
			}
		});

		// Created after the Clear handler that refers to it; the handler only runs on a click,
		// when the field is already set.
		optionsCheckBox = new CheckBox("Options Only");
		
		myOrdersCheckBox = new CheckBox("My Orders");
		
		TextField accountCriterion = new TextField();
		accountCriterion.setPromptText("Account");
		accountCriterion.setMaxWidth(80.0);

		// Account lookups start after one character and show up to 10 matches from the back office
		// account search.
		accountSuggestBox = new SuggestBoxBuilder(accountCriterion)
				.minimumNumberOfCharacters(1).visibleSuggestions(10)
				.popupSuggestionsDisplay().buildDisplay().build();

		accountSuggestBox
				.setSearches(new SuggestBoxSearchCategory[] {
						new SuggestBoxSearchCategory<AccountProxy>(
								"Accounts", new BackOfficeAccountSuggestBoxSearch(
										backOfficeAccountContextProvider), 10) });

		final Button searchButton = new Button("Search");
		searchButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				applyFilterAndDisplayResults();
			}
		});

		final Button exportButton = new Button("Export");
		exportButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// Exports the table as it stands, so only the filtered rows in the current column
				// layout are written.
				export(csvExporter, orderFillTable, timestampFormat);
			}
		});

		final ToolBar toolBar = new ToolBar(
				instrumentTextField, 
				accountCriterion, 
				optionsCheckBox, 
				myOrdersCheckBox,
				searchButton, 
				clearButton,
				exportButton);

		// The table starts empty; rows show only after applyFilterAndDisplayResults copies the
		// matching entries of allFills into its items.
		orderFillTable = new MyTableView();
		orderFillTable.setFocusTraversable(false);
		orderFillTable.setColumnResizePolicy(FixedConstrainedResizePolicy.getInstance());
		orderFillTable.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

		initTableColumns();

		this.getChildren().addAll(toolBar, orderFillTable);
		VBox.setVgrow(orderFillTable, Priority.SOMETIMES);

		// Choosing an instrument only stores its id in the widget context and does not re-run the
		// filter itself; clearing the box stores null.
		instrumentSuggestBox.selectedObjectProperty().addListener(
				new ChangeListener<InstrumentSearchResultProxy>() {

					@Override
					public void changed(ObservableValue<? extends InstrumentSearchResultProxy> observableValue, InstrumentSearchResultProxy oldValue,
							InstrumentSearchResultProxy instrument) {
						
						InstrumentId instrumentId = instrument!= null ? 
								InstrumentId.forId(instrument.getInstrumentId()) : null;
						widgetContext.setInstrumentId(instrumentId);
					}

				});

		optionsCheckBox.selectedProperty().addListener(
				new ChangeListener<Boolean>() {
					@Override
					public void changed(
							ObservableValue<? extends Boolean> observable,
							Boolean oldValue, Boolean selected) {
						// Options Only and a single instrument are exclusive: ticking it clears
						// the instrument choice and disables the field until it is unticked.
						if (selected) {
							instrumentSuggestBox.clear();
						}
						instrumentTextField.setDisable(selected);
						if (!isInClear) {
							applyFilterAndDisplayResults();
						}
					}
				});
		
		myOrdersCheckBox.selectedProperty().addListener(
				new ChangeListener<Boolean>() {
					@Override
					public void changed(
							ObservableValue<? extends Boolean> observable,
							Boolean oldValue, Boolean selected) {
						if (!isInClear) {
							applyFilterAndDisplayResults();
						}
					}
				});

		accountSuggestBox.selectedObjectProperty().addListener(
				new ChangeListener<AccountProxy>() {
					@Override
					public void changed(
							ObservableValue<? extends AccountProxy> observable,
							AccountProxy oldValue, AccountProxy selected) {
						if (!isInClear) {
							applyFilterAndDisplayResults();
						}
					}
				});
	}

	/**
	 * Builds eleven columns, each reading from the row's fill or instrument, then sorts by time
	 * with the newest first.
	 */
	private void initTableColumns() {
		TableColumn<MDPFillAndInstrumentRow, String> descriptionColumn = new TableColumn<MDPFillAndInstrumentRow, String>("Desc");
		descriptionColumn
				.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, String>() {
					@Override
					protected ObservableValue<String> getObservableValue(
							MDPFillAndInstrumentRow value) {
						// Joins the security-and-exchange code and the description with one space,
						// so a null description shows as the text "null".
						return new SimpleStringProperty(value.getInstrument()
								.getSecurityAndExchangeCode()
								+ " "
								+ value.getInstrument().getDescription());
					}
				});
		descriptionColumn.setMinWidth(70.0);
		descriptionColumn.setPrefWidth(250.0);

		TableColumn<MDPFillAndInstrumentRow, Date> timeColumn = new TableColumn<MDPFillAndInstrumentRow, Date>("Time");
		timeColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, Date>() {
			@Override
			protected ObservableValue<Date> getObservableValue(MDPFillAndInstrumentRow value) {
				// The fill's encoded execution timestamp is decoded to a Date, so the column sorts
				// by time, while the cell factory formats it with timestampFormat.
				return new SimpleObjectProperty<Date>(DataTypeUtils.decodeDate(value.getFill().getExecutionTimestamp()));
			}
		});
		timeColumn.setCellFactory(new DateCellFactory<MDPFillAndInstrumentRow, Date>(timestampFormat));

		timeColumn.setMinWidth(40.0);
		final TableColumn<MDPFillAndInstrumentRow, String> accountNumberColumn = new TableColumn<MDPFillAndInstrumentRow, String>("Account");
		accountNumberColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, String>() {
			@Override
			protected ObservableValue<String> getObservableValue(MDPFillAndInstrumentRow value) {
				return new SimpleStringProperty(value.getFill().getAccountNumber());
			}
		});
		accountNumberColumn.setMinWidth(80.0);

		
		TableColumn<MDPFillAndInstrumentRow, DTSide> sideColumn = new TableColumn<MDPFillAndInstrumentRow, DTSide>("Side");
		sideColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, DTSide>() {
			@Override
			protected ObservableValue<DTSide> getObservableValue(MDPFillAndInstrumentRow value) {
				return new SimpleObjectProperty<DTSide>(value.getFill().getSide());
			}
		});
		// Only the BUY and SELL values count as buy and sell; any other side is neither.
		sideColumn.setCellFactory(new SideCellFactory<MDPFillAndInstrumentRow, DTSide>() {
			@Override
			protected boolean isBuy(DTSide side) {
				return side == DTSide.BUY;
			}

			@Override
			protected boolean isSell(DTSide side) {
				return side == DTSide.SELL;
			}
		});
		sideColumn.setMinWidth(40.0);
		

		TableColumn<MDPFillAndInstrumentRow, String> venueColumn = new TableColumn<MDPFillAndInstrumentRow, String>("Venue");
		venueColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, String>() {
			@Override
			protected ObservableValue<String> getObservableValue(MDPFillAndInstrumentRow value) {
				// The raw venue from the fill is mapped to an exchange market and shown by its
				// display name, not as the raw value.
				return new SimpleStringProperty(ExchangeMarket.fromPush(value.getFill().getVenue()).getDisplayName());
			}
		});
		venueColumn.setMinWidth(60.0);
		
		
		TableColumn<MDPFillAndInstrumentRow, String> counterPartyColumn = new TableColumn<MDPFillAndInstrumentRow, String>("Broker");
		counterPartyColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, String>() {
			@Override
			protected ObservableValue<String> getObservableValue(MDPFillAndInstrumentRow value) {
				return new SimpleStringProperty(value.getFill().getCounterParty());
			}
		});
		counterPartyColumn.setMinWidth(60.0);

		TableColumn<MDPFillAndInstrumentRow, String> tradeSlipColumn = new TableColumn<MDPFillAndInstrumentRow, String>("Trade Slip");
		tradeSlipColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, String>() {
			@Override
			protected ObservableValue<String> getObservableValue(MDPFillAndInstrumentRow value) {
				return new SimpleStringProperty(value.getFill().getLastSecondaryTradeReference());
			}
		});
		tradeSlipColumn.setMinWidth(60.0);
		
		
		TableColumn<MDPFillAndInstrumentRow, String> crossRefColumn = new TableColumn<MDPFillAndInstrumentRow, String>("XRef");
		crossRefColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, String>() {
			@Override
			protected ObservableValue<String> getObservableValue(
					MDPFillAndInstrumentRow value) {
				return new SimpleStringProperty(value.getFill().getClientReference());
			}
		});
		crossRefColumn.setMinWidth(60.0);
		
		
		TableColumn<MDPFillAndInstrumentRow, BigDecimal> quantityColumn = new TableColumn<MDPFillAndInstrumentRow, BigDecimal>("Quantity");
		quantityColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, BigDecimal>() {
			@Override
			protected ObservableValue<BigDecimal> getObservableValue(MDPFillAndInstrumentRow value) {
				// The long trade quantity is wrapped as a BigDecimal so the abbreviated number
				// cell can format it.
				return new SimpleObjectProperty<BigDecimal>(BigDecimal.valueOf(value.getFill().getTradeQuantity()));
			}
		});
		quantityColumn.setCellFactory(new Callback<TableColumn<MDPFillAndInstrumentRow, BigDecimal>, TableCell<MDPFillAndInstrumentRow, BigDecimal>>() {
			@Override
			public TableCell<MDPFillAndInstrumentRow, BigDecimal> call(TableColumn<MDPFillAndInstrumentRow, BigDecimal> order) {
				return new AbbreviatedNumberCell<MDPFillAndInstrumentRow>();
			}
		});
		quantityColumn.setMinWidth(50.0);

		
		
		TableColumn<MDPFillAndInstrumentRow, BigDecimal> priceColumn = new TableColumn<MDPFillAndInstrumentRow, BigDecimal>("Price");
		priceColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, BigDecimal>() {
			@Override
			protected ObservableValue<BigDecimal> getObservableValue(MDPFillAndInstrumentRow value) {
				return new SimpleObjectProperty<BigDecimal>(DataTypeUtils.decodeBigDecimal(value.getFill().getPrice()));
			}
		});
		priceColumn.setCellFactory(new BigDecimalCellFactory<MDPFillAndInstrumentRow>(Formats.CURRENCY_FORMAT));
		priceColumn.setMinWidth(50.0);
		
		TableColumn<MDPFillAndInstrumentRow, BigDecimal> valueColumn = new TableColumn<MDPFillAndInstrumentRow, BigDecimal>("Value");
		valueColumn.setCellValueFactory(new ObservableValueFactory<MDPFillAndInstrumentRow, BigDecimal>() {
			@Override
			protected ObservableValue<BigDecimal> getObservableValue(MDPFillAndInstrumentRow value) {
				// Value is price times quantity, scaled by the price quotation factor and premium
				// multiplier only when both are present; with either one missing, neither is
				// applied.
				BigDecimal price = DataTypeUtils.decodeBigDecimal(value.getFill().getPrice());
				long quantity = value.getFill().getTradeQuantity();
				if (price != null) {
					BigDecimal priceQuotationFactor = value.getInstrument().getPriceQuotationFactor();
					BigDecimal premiumMultiplier = value.getInstrument().getPremiumMultiplier();
					if (priceQuotationFactor != null && premiumMultiplier != null) {
						// For example, price 2.00, quantity 1000, factor 0.01 and multiplier 100
						// give 2.00 × 1000 × 0.01 × 100 = 2000.00.
						return new ReadOnlyObjectWrapper<BigDecimal>(price
								.multiply(BigDecimal.valueOf(quantity).multiply(priceQuotationFactor)
										.multiply(premiumMultiplier))
										);
					} else {
						return new ReadOnlyObjectWrapper<BigDecimal>(price
								.multiply(BigDecimal.valueOf(quantity)));
					}			
				}
				// A price that decodes to null leaves the Value cell empty, because no observable
				// is returned.
				return null;
			}

		});
		valueColumn.setCellFactory(new DollarCellFactory<MDPFillAndInstrumentRow>());
		// The id lets export find this column and replace its formatted dollar text with the raw
		// product.
		valueColumn.setId("valueColumn");
		valueColumn.setMinWidth(75.0);
		
		orderFillTable.getColumns().addAll(
				descriptionColumn, accountNumberColumn, sideColumn, venueColumn, counterPartyColumn, timeColumn,
				priceColumn, quantityColumn, valueColumn, tradeSlipColumn, crossRefColumn);
		
		// Sorting by time, newest first, is only the starting order; applyFilterAndDisplayResults
		// later keeps whatever sort the user picks.
		timeColumn.setSortType(TableColumn.SortType.DESCENDING);
		orderFillTable.getSortOrder().setAll(timeColumn);
	}

	/**
	 * Updates whose fill id has no stored row are ignored, since rows enter the map only through
	 * addRow. The table is re-filtered once after the whole batch rather than once for each fill.
	 */
	public void updateFills(List<MDPExecutionReportFill> updatedFills) {
		for (MDPExecutionReportFill updatedFill : updatedFills) {
			MDPFillAndInstrumentRow existingModel = allFills.get(updatedFill.getId());
			// Only fills that already have a row are updated
			if (existingModel != null) {
				existingModel.updateFill(updatedFill);
			}
		}
		applyFilterAndDisplayResults();
	}
	
	/**
	 * Each check returns false on the first failed test, in a fixed order: instrument present,
	 * options only, selected instrument, account, today, access, and then My Orders. A row passes
	 * only if every enabled check passes.
	 */
	private boolean shouldDisplayRow(MDPFillAndInstrumentRow row, Date startOfToday) {
		// Rows without an instrument are never shown, and this check must come first because the
		// later checks read the instrument.
		if (row.getInstrument() == null) {
			return false;
		}
		
		boolean optionsOnly = optionsCheckBox.isSelected();
		if (optionsOnly) {
			// A row counts as an option when its instrument has an option type, whatever that type
			// is.
			boolean optionsOnlyMatches = row.getInstrument().getOptionType() != null;		
			if (!optionsOnlyMatches){
				return false;
			}
		}
		
		
		// The instrument filter comes from the widget context, so a selection made through
		// updateView or the suggest box listener both apply here.
		Integer instrumentId = widgetContext.instrumentIdProperty().getValue() != null ? 
				widgetContext.instrumentIdProperty().getValue().getId() : 
					null;
				
		if (instrumentId != null) {
			boolean instrumentMatches = instrumentId == 
			row.getInstrument().getInstrumentId().getId();			
			if (!instrumentMatches){
				return false;
			}
		}
		
		AccountProxy account = accountSuggestBox.getSelectedObject();
		if (account != null) {
			// Account numbers are compared as strings against the selected account's number, so
			// only exact matches pass.
			boolean accountMatches = row.getFill().getAccountNumber().equals(
					account.getAccountId().getAccountNumber());			
			if (!accountMatches){
				return false;
			}
		}
		
		// Date.after is strict, so a fill stamped exactly at midnight at the start of today is
		// excluded along with all earlier days.
		boolean isFromToday = DataTypeUtils.decodeDate(row.getFill().getExecutionTimestamp()).after(startOfToday);
		if (!isFromToday){
			return false;
		}
		
		
		// if the user doesn't have access to display the Fill, then it should be filtered
		boolean isFillAccessible = widget.isFillAccessible(row);
		if (!isFillAccessible) {
			return false;
		}
		
		// My Orders narrows the rows further only after the access check has passed, and leaves
		// the result unchanged when unticked.
		boolean myOrdersOnly = myOrdersCheckBox.isSelected();
		if (myOrdersOnly) {
			boolean isMyFill = widget.isMyFill(row);
			if (!isMyFill) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Rebuilds the table's items from all stored rows while keeping the user's current sort. A row
	 * added with addRow or changed by updateFills is not shown until this runs.
	 */
	public void applyFilterAndDisplayResults() {
		// The current time is adjusted to server time by TimeProviderAspect
		Date startOfToday = DateUtil.startOfDay(new Date());

		Collection<MDPFillAndInstrumentRow> allFillsAsCollection = allFills
				.values();
		// Sized for the worst case, where every stored row passes the filter.
		List<MDPFillAndInstrumentRow> fills = new ArrayList<MDPFillAndInstrumentRow>(
				allFillsAsCollection.size());
		for (MDPFillAndInstrumentRow row : allFillsAsCollection) {
			if (shouldDisplayRow(row, startOfToday)) {
				fills.add(row);
			}
		}
		
		// The sort spec is captured before setAll and restored after the sort order is cleared, so
		// the new items come back sorted as the user had them.
		String sortSpec = TableViewSortUtil.getSortSpec(orderFillTable);
		orderFillTable.getItems().setAll(fills);
		orderFillTable.getSortOrder().clear();
		TableViewSortUtil.setSortSpec(orderFillTable, sortSpec);
	}
	
	/**
	 * Each row is disposed before the map is cleared, because after the clear the rows can no
	 * longer be reached.
	 */
	private void clearTableAndDisposeRows() {
		for (MDPFillAndInstrumentRow row : allFills.values()) {
			row.dispose();
		}
		orderFillTable.getItems().clear();
		allFills.clear();		
	}

	/**
	 * Empties the rows first and then tears down the table; the view is not meant to be used
	 * afterwards.
	 */
	public void destroy() {
		clearTableAndDisposeRows();
		TableViewUtil.destroy(orderFillTable);
	}

	/**
	 * Lets the widget tell whether a change is happening during a Clear reset.
	 */
	public boolean isInClear() {
		return isInClear;
	}

	/**
	 * A non-null instrument only fills the text field with its code and leaves the suggest box
	 * selection as it is. A null one clears that selection, which makes the listener store a null
	 * id in the widget context.
	 */
	public void updateView(Instrument instrument) {
		if (instrument != null) {
			instrumentTextField.setText(instrument.getSecurityAndExchangeCode());
		} else {
			instrumentSuggestBox.selectedObjectProperty().setValue(null);
		}
		
    	// The Options Only box cannot be used while an instrument is set, matching how ticking it
    	// disables the instrument field.
    	optionsCheckBox.setDisable(instrument != null);			
	}
	
	/**
	 * The Value column is found by its id; if it is missing, the export goes ahead with no
	 * override.
	 */
	private void export(
			CsvExporter csvExporter, TableView<MDPFillAndInstrumentRow> tableView, String timestampFormat) {
		TableViewStringGenerator stringGenerator = new TableViewStringGenerator(tableView);
		
		TableColumn<MDPFillAndInstrumentRow, ?> targetColumn = null;
		ObservableList<TableColumn<MDPFillAndInstrumentRow, ?>> columns = tableView.getColumns();
		for (TableColumn<MDPFillAndInstrumentRow, ?> tableColumn : columns) {
			if (tableColumn.getId() != null && tableColumn.getId().equals("valueColumn")) {
				targetColumn = tableColumn;				
				break;
			}	
		}
		if (targetColumn != null) {
			// The override hands the exporter the unformatted product in place of the Value
			// column's dollar text, using the same rule: price 3.00, quantity 50, factor 0.01 and
			// multiplier 100 export as 150.00.
			stringGenerator.addColumnOverride(targetColumn, new Callback<MDPFillAndInstrumentRow, Object>() {
				@Override
				public Object call(MDPFillAndInstrumentRow row) {
					// The exported value uses the decoded price as it is, as the Value column does,
					// so a decoded 12.50 with quantity 200 and no factors exports as 2500.00.
					BigDecimal price = DataTypeUtils.decodeBigDecimal(row.getFill().getPrice());
					long quantity = row.getFill().getTradeQuantity();
					if (price != null) {
						BigDecimal priceQuotationFactor = row.getInstrument().getPriceQuotationFactor();
						BigDecimal premiumMultiplier = row.getInstrument().getPremiumMultiplier();
						if (priceQuotationFactor != null && premiumMultiplier != null) {
							return price
									.multiply(BigDecimal.valueOf(quantity).multiply(priceQuotationFactor)
											.multiply(premiumMultiplier));
						} else {
							return price
									.multiply(BigDecimal.valueOf(quantity));
						}			
					}
					return null;

				}
			});
		}
		// Dates in the export use the same format as the Time column.
		csvExporter.exportCsv(stringGenerator, new SimpleDateFormat(timestampFormat));
	}

	/**
	 * Null rows, and rows without a fill, are skipped. A row whose fill id is already stored
	 * replaces the earlier entry. The row is not displayed until the next filter pass.
	 */
	public void addRow(MDPFillAndInstrumentRow row) {
		if (row != null) {
			MDPExecutionReportFill fill = row.getFill();
			if (fill != null) {
				allFills.put(fill.getId(), row);
			}
		}
	}
}
