/*
 * Shows a live table of fills: each fill list pushed by the market-data fills subscription becomes
 * rows, each row is paired with its instrument through an instrument subscription, and the view is
 * refiltered once a batch's instruments have all arrived. Showing the widget builds a fresh view
 * and registers the fills handler and an orders-index listener. Hiding destroys the view and
 * removes both, so view is null whenever the widget is hidden. Additions to the orders index
 * trigger a debounced refilter on the JavaFX thread, so the my-fill and accessibility checks can
 * see newly known orders.
 */
package au.com.bravitro.trademax.client.widget.fills;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.marketdata.FillsManager;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.subscriptions.InstrumentSubscriptionManager;
import au.com.bravitro.trademax.client.orders.MarketOrderId;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.orders.OrdersData;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.CsvExporter;
import au.com.bravitro.trademax.client.support.subscription.Subscriber;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionHandle;
import au.com.bravitro.trademax.client.widget.AbstractWidgetWithInstrumentSearch;
import au.com.bravitro.trademax.client.widget.WidgetType;

import com.dionglobal.trademax.common.ref.Reference;
import com.dionglobal.trademax.common.threads.CustomThreadFactory;
import com.dionglobal.trademax.mdp.protocol.MDPExecutionReportFill;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.MapChangeListener;
import javafx.collections.WeakMapChangeListener;
import javafx.scene.Node;

public class FillsWidget extends AbstractWidgetWithInstrumentSearch {

    private final Provider<ClientContext> clientContextProvider;
    private final InstrumentSubscriptionManager instrumentSubscriptionManager;
    private final CsvExporter csvExporter;
    private final Provider<BackOfficeAccountContext> backOfficeAccountContextProvider;
    private final MarketData marketData;
    private final OrdersData ordersData;
    private final AppContext appContext;

    /**
     * A single thread used only to delay refilters; destroy shuts it down.
     */
    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor(new CustomThreadFactory("FillsSortingDebounce", true));
    /**
     * The pending debounced refilter, if any; it is cleared once that refilter has run on the
     * JavaFX thread.
     */
    private Future sortingFuture;

    /**
     * Debounces refiltering on order additions: each addition cancels the pending run and
     * schedules a new one 100 ms later. Ten additions 20 ms apart therefore yield a single
     * refilter about 100 ms after the last. Removals are ignored.
     */
    private final MapChangeListener<MarketOrderId, OrderLite> marketOrderIdListener = new MapChangeListener<MarketOrderId, OrderLite>() {
        // True only while the refilter runs on the JavaFX thread; additions reported during that
        // time schedule nothing.
        boolean isSorting = false;

        public void onChanged(Change<? extends MarketOrderId, ? extends OrderLite> change) {
            if (change.wasAdded()) {
                if (isSorting)
                    return;

                // cancel(false) stops a run still waiting out its delay but does not interrupt one
                // already executing.
                if (sortingFuture != null)
                    sortingFuture.cancel(false);

                sortingFuture = executorService.schedule(new Runnable() {
                    public void run() {
                        // The timer fires on the executor thread, so the view work is handed to
                        // the JavaFX thread.
                        Platform.runLater(new Runnable() {
                            public void run() {
                                isSorting = true;
                                try {
                                    // The widget may have been hidden since the run was scheduled.
                                    if (view != null) {
                                        view.applyFilterAndDisplayResults();
                                    }
                                } finally {
                                    isSorting = false;
                                    sortingFuture = null;
                                }
                            }
                        });
                    }
                }, 100L, TimeUnit.MILLISECONDS);
            }
        }
    };
    /**
     * The orders index is given only this weak wrapper, so the listener field above is what keeps
     * the listener reachable for as long as the widget is.
     */
    private final WeakMapChangeListener<MarketOrderId, OrderLite> weakOrdersListener = new WeakMapChangeListener(marketOrderIdListener);

    private FillsView view;
    private boolean firstTimeShowing = true;

    private FillsManager.SubscriptionHandler subscriptionHandler = null;

    @Inject
    protected FillsWidget(Provider<BackOfficeAccountContext> backOfficeAccountContextProvider, InstrumentSubscriptionManager instrumentSubscriptionManager, Provider<ClientContext> clientContextProvider,
                          CsvExporter csvExporter, MarketData marketData, OrdersData ordersData, AppContext appContext
    ) {
        super(WidgetType.WIDGET_FILLS, clientContextProvider, instrumentSubscriptionManager);
        this.clientContextProvider = clientContextProvider;
        this.instrumentSubscriptionManager = instrumentSubscriptionManager;
        this.csvExporter = csvExporter;
        this.backOfficeAccountContextProvider = backOfficeAccountContextProvider;
        this.marketData = marketData;
        this.ordersData = ordersData;
        this.appContext = appContext;
        initWidget(null);
    }

    @Override
    public void viewWillShow() {
        // A new view is built on every show because hiding destroys the previous one; the
        // subscriptions below add rows into it.
        view = new FillsView(this, getContext(), clientContextProvider, csvExporter, backOfficeAccountContextProvider);
        subscribeFills();
        subscribeOrders();
    }

    @Override
    public void viewDidShow() {
        // Only the first show clears the instrument selection; later shows keep whatever
        // instrument the user picked.
        if (this.firstTimeShowing) {
            this.firstTimeShowing = false;
            this.getContext().setInstrumentId(null);
        }
        refresh();
    }

    @Override
    public void viewDidHide() {
        if (view != null) {
            view.destroy();
            view = null;
        }
        // Removing the fills handler and the orders listener stops callbacks into a view that no
        // longer exists.
        unsubscribeFills();
        unsubscribeOrders();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (view != null) {
            view.destroy();
        }
        getSubTitleProperty().unbind();
        executorService.shutdownNow();
    }

    @Override
    public Node getNode() {
        // Null while hidden, since the view exists only between viewWillShow and viewDidHide.
        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void onInstrumentChanged(final Instrument instrument) {


        view.updateView(instrument);
        // While the view reports it is in clear, the subtitle and filter are left as they are.
        if (view.isInClear()) {
            return;
        }

        // A bound property rejects setValue, so the old binding is dropped before either setting
        // "All" or binding to the new instrument's description.
        getSubTitleProperty().unbind();
        if (instrument == null) {
            getSubTitleProperty().setValue("All");
        } else {
            getSubTitleProperty().bind(instrument.descriptionProperty());
        }

        view.applyFilterAndDisplayResults();
    }


    @Override
    public boolean hasHeaderSearch() {
        return false;
    }

    /**
     * Adds one row per fill right away, then resolves each fill's instrument asynchronously; the
     * filter is applied once, when the last outstanding instrument arrives. With three fills,
     * count goes 3, 2, 1, 0 and only the third arrival refilters. An empty list adds nothing and
     * triggers no filtering.
     */
    private void addFills(List<MDPExecutionReportFill> fills) {
        // use count to keep track of the progress. When all of the fills have been processed
        // apply the filter.
        final Reference<Integer> count = new Reference<Integer>(fills.size());

        for (MDPExecutionReportFill fill : fills) {
            // The row is given the holder before the handle exists; the handle is stored into it
            // once subscribe returns.
            final Reference<SubscriptionHandle> ref = new Reference<SubscriptionHandle>();
            final MDPFillAndInstrumentRow row = new MDPFillAndInstrumentRow(ref,fill);
            view.addRow(row);
            InstrumentId instrumentId = InstrumentId.forId(fill.getInstrumentId().getId());
            ref.set(instrumentSubscriptionManager.subscribe(instrumentId, new Subscriber<InstrumentId, Instrument>() {
                public void subscribed(InstrumentId instrumentId, final Instrument instrument) {
                    row.setInstrument(instrument);

                    // when all of the fills have been processed trigger the filtering.
                    count.set(count.get()-1);
                    if (count.get() == 0) {
                        view.applyFilterAndDisplayResults();
                    }
                }
            }));
        }
    }


    private void subscribeFills() {
        // Drops any earlier handler first so only one is registered with the market data at a
        // time.
        unsubscribeFills();
        this.subscriptionHandler = new FillsManager.SubscriptionHandler() {
            public void onSubscribe(List<MDPExecutionReportFill> fills) {
                addFills(fills);
            }

            public void onNewFills(List<MDPExecutionReportFill> newFills) {
                addFills(newFills);
            }

            // Updates change fills already shown, so they go to the view rather than through
            // addFills.
            public void onFillsUpdated(List<MDPExecutionReportFill> updatedFills) {
                view.updateFills(updatedFills);
            }
        };
        marketData.subscribeFills(subscriptionHandler);
    }

    private void unsubscribeFills() {
        if (subscriptionHandler != null) {
            subscriptionHandler.remove();
            subscriptionHandler = null;
        }
    }

    /**
     * True only when the fill's venue and market order number find an order in the orders data and
     * that order counts as the user's own. It is false for a null row or fill, a fill lacking
     * either field, or no matching order.
     */
    public boolean isMyFill(MDPFillAndInstrumentRow row) {
        if (row != null) {
            MDPExecutionReportFill fill = row.getFill();
            if ((fill != null) && fill.hasVenue() && (fill.hasMarketOrderNumber())) {
                OrderLite order = ordersData.getOrderByMarketId(ExchangeMarket.fromPush(fill.getVenue()), fill.getMarketOrderNumber());
                return order != null && order.isMyOrder(appContext);
            }
        }
        return false;
    }

    /**
     * Same lookup as isMyFill, but it only requires the order to be known, whoever owns it.
     */
    public boolean isFillAccessible(MDPFillAndInstrumentRow row) {
        if (row != null) {
            MDPExecutionReportFill fill = row.getFill();
            if ((fill != null) && fill.hasVenue() && (fill.hasMarketOrderNumber())) {
                OrderLite order = ordersData.getOrderByMarketId(ExchangeMarket.fromPush(fill.getVenue()), fill.getMarketOrderNumber());
                return order != null;
            }
        }
        return false;
    }

    private void subscribeOrders() {
        // The same wrapper instance is added here and removed below, which is what lets
        // removeListener find it.
        this.ordersData.getOrdersByMarketIdIndex().addListener(this.weakOrdersListener);
    }

    private void unsubscribeOrders() {
        this.ordersData.getOrdersByMarketIdIndex().removeListener(this.weakOrdersListener);
    }
}
