/*
 * Searches historical order fills and shows up to 500 of them, each paired with its instrument,
 * with CSV export of the results. A change of instrument clears the table and queries the
 * order-fill service with that instrument plus the view's filters. The reply is capped, turned
 * into rows once every instrument lookup has answered, and handed to the view. hasMoreFills
 * records whether the last search was capped, and export uses it to choose between writing the
 * table's own rows and re-running the search with a 50,000-row limit. The view exists only between
 * viewWillShow and viewDidHide, so the asynchronous callbacks check it for null first.
 */
package au.com.bravitro.trademax.client.widget.fills.history;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.desktop.ComponentIcons;
import au.com.bravitro.trademax.client.domain.AdviserCodeIdProxy;
import au.com.bravitro.trademax.client.domain.AdviserCodeProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderFillProxy;
import au.com.bravitro.trademax.client.events.ShowNotificationEvent;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.subscriptions.InstrumentSubscriptionManager;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.service.OrderFillContext;
import au.com.bravitro.trademax.client.support.CsvExporter;
import au.com.bravitro.trademax.client.support.TableViewStringGenerator;
import au.com.bravitro.trademax.client.support.subscription.Subscriber;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionHandle;
import au.com.bravitro.trademax.client.widget.AbstractWidgetWithInstrumentSearch;
import au.com.bravitro.trademax.client.widget.WidgetType;
import au.com.bravitro.trademax.client.widget.fills.FillAndInstrumentRow;

import com.dionglobal.trademax.common.ref.Reference;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBuilder;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

import javax.validation.ValidatorFactory;

public class FillsHistoryWidget extends AbstractWidgetWithInstrumentSearch {
    private final static Logger logger = Logger.getLogger(FillsHistoryView.class.getName());
    /**
     * The most fills shown in the table; a search that returns more is cut to this many and
     * flagged through hasMoreFills.
     */
    private final static int MAX_RESULTS = 500;
    /**
     * The most rows written by an export that re-runs the search.
     */
    private final static int MAX_EXPORT_RECORDS = 50_000;

    private final Provider<OrderFillContext> orderFillContextProvider;
    private FillsHistoryView view;
    private final Provider<ClientContext> clientContextProvider;
    private final InstrumentSubscriptionManager instrumentSubscriptionManager;
    private final Button refreshButton;
    private boolean firstTimeShowing = true;
    private final CsvExporter csvExporter;
    private ValidatorFactory validatorFactory;

    private final EventBus eventBus;

    /**
     * The instrument of the latest change, read by doSearchResults so that export searches use the
     * same instrument as the table.
     */
    private Instrument lastInstrument = null;

    /**
     * Set by each completed table search; true means the table holds only the first MAX_RESULTS of
     * a larger result, so export must fetch again.
     */
    private boolean hasMoreFills = false;

    private final String csvTimestampFormat = "yyyy/MM/dd HH:mm:ss";

    @Inject
    protected FillsHistoryWidget(Provider<OrderFillContext> orderFillContextProvider, Provider<ClientContext> clientContextProvider, InstrumentSubscriptionManager instrumentSubscriptionManager, CsvExporter csvExporter, ValidatorFactory validatorFactory, EventBus eventBus) {
        super(WidgetType.WIDGET_FILLS_HISTORY, clientContextProvider, instrumentSubscriptionManager);
        this.orderFillContextProvider = orderFillContextProvider;
        this.clientContextProvider = clientContextProvider;
        this.instrumentSubscriptionManager = instrumentSubscriptionManager;
        this.csvExporter = csvExporter;
        this.validatorFactory = validatorFactory;
        this.eventBus = eventBus;

        // Setting min and max to Double.NEGATIVE_INFINITY, JavaFX's USE_PREF_SIZE, pins the button
        // at its 18 by 18 preferred size.
        this.refreshButton = ButtonBuilder.create()
                .minWidth(Double.NEGATIVE_INFINITY).minHeight(Double.NEGATIVE_INFINITY)
                .maxWidth(Double.NEGATIVE_INFINITY).maxHeight(Double.NEGATIVE_INFINITY)
                .prefWidth(18).prefHeight(18).focusTraversable(false).styleClass("windowButton")
                .graphic(ComponentIcons.makeRefreshIcon()).tooltip(new Tooltip("refresh"))
                .build();
        this.refreshButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent actionEvent) {
                refresh();
            }
        });
        initWidget(null);
    }

    @Override
    public void viewWillShow() {
        // Builds a new view each show, since viewDidHide destroys the old one.
        view = new FillsHistoryView(this,getContext(),clientContextProvider, validatorFactory);
    }

    @Override
    public void viewDidShow() {
        // Clears the selected instrument on the first show only; later shows keep the user's
        // choice.
        if (this.firstTimeShowing) {
            this.firstTimeShowing = false;
            this.getContext().setInstrumentId(null);
        }
        refresh();
    }

    @Override
    public void viewDidHide() {
        view.destroy();
        view = null;
    }

    @Override
    public void destroy(){
        super.destroy();
        if (view != null) {
            view.destroy();
        }
        getSubTitleProperty().unbind();
    }

    @Override
    public Node getNode() {
        return view;
    }

    @Override
    public List<Node> getAdditionalButtons() {
        return Collections.singletonList(refreshButton);
    }

    @Override
    public boolean hasHeaderSearch() {
        return false;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void onInstrumentChanged(Instrument instrument) {
        lastInstrument = instrument;
        view.updateView(instrument);
        // While the view is in clear, nothing is searched and the table keeps its contents.
        if (view.isInClear()) {
            return;
        }
        // setValue would fail on a bound property, so the binding is removed before the subtitle
        // is set or rebound.
        getSubTitleProperty().unbind();
        if (instrument == null) {
            getSubTitleProperty().setValue("All");
        } else {
            getSubTitleProperty().bind(instrument.descriptionProperty());
        }
        // Refresh and search stay disabled until the search replies, which keeps a second search
        // from starting while this one is in flight.
        refreshButton.setDisable(true);
        view.clearTableAndDisposeRows();

        AdviserCodeProxy value = view.getSelectedAdviserCodeProperty().getValue();

        view.disableSearchButton();

        // Passes MAX_RESULTS + 1 so the reply can show whether more than MAX_RESULTS fills
        // matched; doSearchResults adds one more, so the service is asked for 502.
        doSearchResults(MAX_RESULTS + 1, new Callback<List<OrderFillProxy>, Void>() {
            public Void call(List<OrderFillProxy> response) {
                // Hidden while the search was in flight: there is no view to show it, and the next
                // show searches again.
                if (view == null) {
                    refreshButton.setDisable(false);
                    return null;
                }
                // For example, 501 matches are cut to the first 500, a notification is posted and
                // hasMoreFills becomes true. A reply of 500 or fewer is shown whole and clears the
                // flag.
                if (response.size() > MAX_RESULTS) {
                    response = response.subList(0, MAX_RESULTS);

                    eventBus.post(new ShowNotificationEvent(String.format("More than %d fills found. Capped number of displayed fills to %d", MAX_RESULTS, MAX_RESULTS)));

                    hasMoreFills = true;
                } else {
                    hasMoreFills = false;
                }

                displayFills(response);
                refreshButton.setDisable(false);
                view.enableSearchButton();
                return null;
            }
        });
    }

    /**
     * Builds the query from lastInstrument and the view's filter controls, asks the order-fill
     * service for maxResults + 1 rows, and hands the list to onSuccessCallback when it succeeds.
     */
    private void doSearchResults(int maxResults, final Callback<List<OrderFillProxy>, Void> onSuccessCallback) {
        InstrumentId instrumentId = lastInstrument != null ? lastInstrument.getInstrumentId() : null;
        AdviserCodeIdProxy selectedAdviserCodeIdProxy = (view.getSelectedAdviserCodeProperty() != null && view.getSelectedAdviserCodeProperty().get() != null) ? view.getSelectedAdviserCodeProperty().get().getAdviserCodeId() : null;
        // The options-only filter is sent as true only when no instrument is selected; with an
        // instrument chosen it is always false.
        orderFillContextProvider.get().getOrderFills(instrumentId != null ? instrumentId.getId() : null, instrumentId == null && view.isShowOnlyOptions(), view.isOnlyMyOrders(), selectedAdviserCodeIdProxy, view.getOrderId(), view.getFromDate(), view.getToDate(), maxResults + 1
        ).fire(new AbstractReceiver<List<OrderFillProxy>>() {
            @Override
            public void onSuccess(List<OrderFillProxy> response) {
                onSuccessCallback.call(response);
            }
        });
    }

    /**
     * Rows reach the view only after the instrument lookups have finished.
     */
    private void displayFills(List<OrderFillProxy> fills) {
        fromOrderFillProxies(fills, new Callback<List<FillAndInstrumentRow>, Void>() {
            public Void call(List<FillAndInstrumentRow> rows) {
                // The instruments may arrive after the widget was hidden.
                if (view != null) {
                    view.displayFills(rows);
                }
                return null;
            }
        });
    }

    /**
     * Turns fill proxies into rows carrying their instruments and passes the list to
     * completedCallback. A null or empty input answers at once with an empty list. Rows are added
     * as instruments arrive, so the result follows arrival order rather than proxy order.
     */
    private void fromOrderFillProxies(List<OrderFillProxy> proxies, final Callback<List<FillAndInstrumentRow>, Void> completedCallback) {
        final List<FillAndInstrumentRow> result = new ArrayList<>();
        if (proxies == null || proxies.size() <= 0) {
            completedCallback.call(Collections.emptyList());
            return;
        }

        // counts down as each fill is resolved; the callback fires once all are done
        final AtomicInteger fillCount = new AtomicInteger(proxies.size());

        proxies.stream().filter(Objects::nonNull)
                .filter((p) -> p.instrumentIdProperty() != null)
                .forEach((p) -> {
                    InstrumentId instrumentId;
                    // A fill whose id maps to no instrument is logged and still counted down, so
                    // it does not hold up the callback; it simply gets no row.
                    if ((instrumentId = InstrumentId.forId(p.instrumentIdProperty().getValue())) == null) {
                        logger.warning("Failed to obtain instrument id from fill with id="+ (p.idProperty() != null ? p.idProperty().getValue().toString() : "<NULL>"));
                        if (fillCount.decrementAndGet() == 0)
                            completedCallback.call(result);

                        return;
                    }
                    final FillAndInstrumentRow row = new FillAndInstrumentRow(p, null);

                    final Reference<SubscriptionHandle> ref = new Reference<SubscriptionHandle>();
                    // Each subscription is one-shot: the row gets its instrument, joins the
                    // result, and the handle is released straight away.
                    ref.set(instrumentSubscriptionManager.subscribe(instrumentId, new Subscriber<InstrumentId, Instrument>() {
                        @Override
                        public void subscribed(InstrumentId instrumentId, Instrument instrument) {
                            row.setInstrument(instrument);
                            result.add(row);
                            ref.get().unsubscribe();

                            if (fillCount.decrementAndGet() == 0) {
                                completedCallback.call(result);
                            }
                        }
                    }));
                });
    }

    /**
     * Disables the export button for the duration and re-enables it in a finally block on both
     * paths. When hasMoreFills is false, the table already holds every match and is written as is.
     * Otherwise the search is re-run, because the table holds only the first 500.
     */
    public void export() {
        view.disableExportButton();

        if (this.hasMoreFills) {
            // Passes MAX_EXPORT_RECORDS + 1, so the service is asked for 50,002 rows and a reply
            // over 50,000 can be detected below.
            doSearchResults(MAX_EXPORT_RECORDS+1, new Callback<List<OrderFillProxy>, Void>() {
                @Override
                public Void call(List<OrderFillProxy> fillProxies) {

                    fromOrderFillProxies(fillProxies, new Callback<List<FillAndInstrumentRow>, Void>() {
                        public Void call(List<FillAndInstrumentRow> tableRows) {
                            // Hidden while the export's search was in flight: there is no table.
                            if (view == null) {
                                return null;
                            }
                            try {
                                // Rows past the cap are disposed here before the list is cut to
                                // the first 50,000.
                                if (tableRows.size() > MAX_EXPORT_RECORDS) {
                                    eventBus.post(new ShowNotificationEvent(String.format("More than %d fills found. Capped number of exported fills to %d", MAX_EXPORT_RECORDS, MAX_EXPORT_RECORDS)));
                                    tableRows.subList(MAX_EXPORT_RECORDS, tableRows.size()).forEach(FillAndInstrumentRow::dispose);
                                    tableRows = tableRows.subList(0, MAX_EXPORT_RECORDS);
                                }
                                // Uses the table's columns to lay out the CSV but writes the
                                // freshly fetched rows instead of the table's contents.
                                TableViewStringGenerator<FillAndInstrumentRow> csvGenerator = new TableViewStringGenerator<>(view.getOrderFillTable(), tableRows);
                                configureCsvGenerator(csvGenerator);

                                csvExporter.exportCsv(csvGenerator, new SimpleDateFormat(csvTimestampFormat));
                            } catch (Throwable t) {
                                logger.log(Level.SEVERE, "FAILED to export CSV data", t);
                                t.printStackTrace();
                            } finally {
                                // These rows belong only to the export, so they are disposed once
                                // the CSV has been written or has failed.
                                if (tableRows != null) {
                                    tableRows.forEach(fillAndInstrumentRow -> fillAndInstrumentRow.dispose());
                                }
                                view.enableExportButton();
                            }

                            return null;
                        }
                    });

                    return null;
                }
            });
        } else {
            try {
                // Without a row list, the generator writes the rows the table currently shows.
                TableViewStringGenerator<FillAndInstrumentRow> csvGenerator = new TableViewStringGenerator<>(view.getOrderFillTable());
                configureCsvGenerator(csvGenerator);

                csvExporter.exportCsv(csvGenerator, new SimpleDateFormat(csvTimestampFormat));
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "FAILED to export CSV data", t);
                t.printStackTrace();
            } finally {
                view.enableExportButton();
            }
        }
    }

    /**
     * Replaces the CSV cells of the column with id "valueColumn", if the table has one, with a
     * value computed from the fill itself; with no such column, the generator is left unchanged.
     */
    private void configureCsvGenerator(TableViewStringGenerator<FillAndInstrumentRow> csvGenerator) {
        TableColumn<FillAndInstrumentRow, ?> valueColumn = view.getOrderFillTable().getColumns().stream()
                .filter(Objects::nonNull)
                .filter((c) -> c.getId() != null)
                .filter((c) -> "valueColumn".equals(c.getId()))
                .findAny()
                .orElse(null);

        if (valueColumn != null) {
            csvGenerator.addColumnOverride(valueColumn, new Callback<FillAndInstrumentRow, Object>() {
                @Override
                public Object call(FillAndInstrumentRow fillAndInstrumentRow) {
                    BigDecimal quantity = fillAndInstrumentRow.getOrderFillProxy().unitsProperty().get();
                    BigDecimal rawPrice = fillAndInstrumentRow.getOrderFillProxy().priceProperty().get();
                    // The stored price is shifted two decimal places left, so a raw 1234 becomes
                    // 12.34.
                    BigDecimal price = rawPrice != null ? rawPrice.movePointLeft(2) : null;

                    // For example, price 12.34 and 100 units with quotation factor 1 and
                    // multiplier 100 give 12.34 × (100 × 1 × 100) = 123400. If either factor is
                    // null, the result is 12.34 × 100 = 1234. A missing price, unit count or
                    // instrument leaves the cell null.
                    if (quantity != null && price != null) {
                        Instrument instrument = fillAndInstrumentRow.getInstrument();

                        if (instrument != null) {
                            BigDecimal priceQuotationFactor = instrument.getPriceQuotationFactor();
                            BigDecimal premiumMultiplier = instrument.getPremiumMultiplier();

                            if (priceQuotationFactor != null && premiumMultiplier != null)
                                return price.multiply(quantity.multiply(priceQuotationFactor).multiply(premiumMultiplier));
                            else
                                return price.multiply(quantity);
                        }
                    }

                    return null;
                }
            });
        }
    }
}
