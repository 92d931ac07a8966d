package au.com.bravitro.trademax.client.widget.orders;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.orders.OrdersData;
import au.com.bravitro.trademax.client.security.ClientPermission;
import au.com.bravitro.trademax.client.service.AdviserTradingContext;
import au.com.bravitro.trademax.client.service.AuthoriserTradingContext;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.service.OperatorTradingContext;
import au.com.bravitro.trademax.client.service.OrderAllocationsContext;
import au.com.bravitro.trademax.client.support.MessageBox;
import au.com.bravitro.trademax.client.widget.PresenterFactory;
import au.com.bravitro.trademax.client.widget.allocations.OrderAllocationsPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenterFactory;
import au.com.bravitro.trademax.client.widget.orderpad.amend.AmendOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.cancel.CancelOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tick.TickOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.TMCOrderPadPresenter;

import com.google.common.eventbus.EventBus;
import com.google.inject.Provider;

import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

/**
 * Base presenter of the order tabs. It shows getOrders() in the view, filtered by filter() and by
 * the view's side, market and only-my-orders choices, and opens the order pads for the tab's
 * actions.
 */
public abstract class AbstractOrdersTabPresenter<P extends AbstractOrdersTabPresenter<P, V>, V extends AbstractSimpleOrdersTabView<P, V>> {

    private final V view;
    private final Provider<AdviserTradingContext> adviserTradingContextProvider;
    private final TradingResultHelper tradingResultHelper;
    private final OrderPadPresenterFactory orderPadPresenterFactory;
    protected final OrdersData ordersData;
    private final MessageBox messageBox;
    private final BooleanBinding notOrderEntryPermitted;

    @SuppressWarnings("unchecked")
    protected AbstractOrdersTabPresenter(V view,
            Provider<AdviserTradingContext> adviserTradingContextProvider,
            Provider<AuthoriserTradingContext> authoriserTradingContextProvider,
            Provider<OperatorTradingContext> operatorTradingContextProvider,
            TradingResultHelper tradingResultHelper,
            PresenterFactory presenterFactory,
            OrderPadPresenterFactory orderPadPresenterFactory,
            OrdersData ordersData,
            Provider<BackOfficeAccountContext> backOfficeAccountContextProvider,
            MarketData marketData,
            AppContext appContext,
            EventBus eventBus,
            OperatorWorkingTickHelper operatorWorkingTickHelper,
            Provider<OrderAllocationsPresenter> orderAllocationsPresenterProvider,
            Provider<ClientContext> clientContextProvider,
            Provider<MessageBox> messageBoxProvider,
            Provider<OrderAllocationsContext> orderAllocationsContextProvider,
            MessageBox messageBox) {
        this.view = view;
        this.adviserTradingContextProvider = adviserTradingContextProvider;
        this.tradingResultHelper = tradingResultHelper;
        this.orderPadPresenterFactory = orderPadPresenterFactory;
        this.ordersData = ordersData;
        this.messageBox = messageBox;
        this.notOrderEntryPermitted = Bindings.createBooleanBinding(
                () -> !appContext.isPermitted(ClientPermission.TRADE_ACCESS_ORDER_ENTRY));
        view.setPresenter((P) this);

        final ObservableValue<Predicate<OrderLite>> tabFilter = filter();
        final ObservableValue<Predicate<OrderLite>> choicesFilter = view.choicesFilter();
        FilteredList<OrderLite> orders = new FilteredList<>(getOrders());
        // Rebuilt, and the list refiltered, whenever the tab's filter or one of the view's
        // choices changes.
        orders.predicateProperty().bind(Bindings.createObjectBinding(() -> {
            Predicate<OrderLite> tab = tabFilter.getValue();
            Predicate<OrderLite> choices = choicesFilter.getValue();
            return order -> tab.test(order) && choices.test(order);
        }, tabFilter, choicesFilter));
        view.setOrders(orders);
    }

    public V getView() {
        return view;
    }

    protected abstract ObservableList<OrderLite> getOrders();

    /**
     * The tab's own filter on top of the view's choices; by default every order passes.
     */
    protected ObservableValue<Predicate<OrderLite>> filter() {
        return new ReadOnlyObjectWrapper<Predicate<OrderLite>>(order -> true);
    }

    public void onOrderDoubleClicked(Order order) {
    }

    /** True while the user may not enter orders. */
    public BooleanBinding notOrderEntryPermitted() {
        return notOrderEntryPermitted;
    }

    public boolean isOrderEntryPermitted() {
        return !notOrderEntryPermitted.get();
    }

    public void newOrder(Order.OrderStyleType orderStyle) {
        OrderPadPresenter presenter = orderPadPresenterFactory.getOrderPadPresenter();
        presenter.newOrder(orderStyle);
        presenter.start(view.asNode());
    }

    public void newTMCOrder(Order.OrderStyleType orderStyle) {
        TMCOrderPadPresenter presenter = orderPadPresenterFactory.getTMCOrderPadPresenter();
        presenter.newOrder(orderStyle);
        presenter.start(view.asNode());
    }

    public void cloneOrder(Order order) {
        if (order == null) {
            return;
        }
        OrderPadPresenter presenter = orderPadPresenterFactory.getOrderPadPresenter();
        presenter.cloneOrder(order);
        presenter.start(view.asNode());
    }

    public void amendOrder(Order order) {
        if (order == null) {
            return;
        }
        AmendOrderPadPresenter presenter = orderPadPresenterFactory.getAmendOrderPadPresenter();
        presenter.amendOrder(order);
        presenter.start(view.asNode());
    }

    public void tickOrderUp(Order order) {
        tickOrder(order, true);
    }

    public void tickOrderDown(Order order) {
        tickOrder(order, false);
    }

    private void tickOrder(Order order, boolean up) {
        if (order == null) {
            return;
        }
        TickOrderPadPresenter presenter = orderPadPresenterFactory.getTickOrderPadPresenter();
        presenter.tickOrder(order, up);
        presenter.start(view.asNode());
    }

    public void cancelOrder(Order order) {
        if (order == null) {
            return;
        }
        CancelOrderPadPresenter presenter = orderPadPresenterFactory.getCancelOrderPadPresenter();
        presenter.cancelOrder(order);
        presenter.start(view.asNode());
    }

    /**
     * After the user confirms, asks the server to cancel every open order the user may cancel.
     */
    public void cancelAllOrders() {
        if (!messageBox.confirm(view.asNode(), "Cancel All Orders", "Cancel all open orders?")) {
            return;
        }
        adviserTradingContextProvider.get().cancelAllOrders().fire(new AbstractReceiver<TradingResultProxy>(view.asNode()) {
            @Override
            public void onSuccess(TradingResultProxy result) {
                tradingResultHelper.handleInstructionExecuteResult(view.asNode(), result, null, null,
                        TradingResultHelper.Mode.ADVISER);
            }
        });
    }
}
