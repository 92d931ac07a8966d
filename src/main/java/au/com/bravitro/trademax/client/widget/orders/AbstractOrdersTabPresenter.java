/*
 * Base presenter of the order tabs, paired with an AbstractSimpleOrdersTabView through the
 * self-referencing P and V types. The constructor registers itself with the view and hands it the
 * subclass's order list and filter. From then on the view calls back into the presenter for
 * double-clicks and menu actions. Each order action asks OrderPadPresenterFactory for a pad,
 * prepares it and starts it with the view's node as owner. Cancelling all orders goes straight to
 * the adviser trading context once the user confirms.
 */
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
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenterFactory;

import com.google.common.eventbus.EventBus;
import com.google.inject.Provider;

import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

/**
 * Base presenter of the order tabs: shows getOrders() passing filter() in the view and opens the
 * order pads for the tab's actions.
 */
public abstract class AbstractOrdersTabPresenter<P extends AbstractOrdersTabPresenter<P, V>, V extends AbstractSimpleOrdersTabView<P, V>> {

    private final V view;
    private final Provider<AdviserTradingContext> adviserTradingContextProvider;
    private final TradingResultHelper tradingResultHelper;
    private final OrderPadPresenterFactory pads;
    protected final OrdersData ordersData;
    private final MessageBox messageBox;
    /**
     * Set once at construction from the TRADE_ACCESS_ORDER_ENTRY permission and never set again in
     * this class, so a later change of permission is not reflected here.
     */
    private final BooleanProperty notOrderEntryPermitted;

    /**
     * The unchecked cast holds only when each subclass passes itself as P.
     */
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
        this.pads = orderPadPresenterFactory;
        this.ordersData = ordersData;
        this.messageBox = messageBox;
        notOrderEntryPermitted = new SimpleBooleanProperty(!appContext.isPermitted(ClientPermission.TRADE_ACCESS_ORDER_ENTRY));
        // The presenter is set on the view before setOrders runs, so anything the view does with
        // getPresenter from here on finds it.
        view.setPresenter((P) this);
        // getOrders and filter run inside the base constructor, so subclass overrides execute
        // before the subclass's own constructor body and field initialisers and must not rely on
        // state those set.
        view.setOrders(getOrders(), filter());
    }

    public V getView() {
        return view;
    }

    protected abstract ObservableList<OrderLite> getOrders();

    /** The tab's own filter besides the view's choices. */
    protected ObservableValue<Predicate<OrderLite>> filter() {
        // The default keeps every order, and because the property never changes, the view never
        // has to rebuild its predicate for it.
        return new SimpleObjectProperty<>(order -> true);
    }

    /**
     * Does nothing by default; tabs that react to a double-click override this.
     */
    public void onOrderDoubleClicked(Order order) {
    }

    public ObservableBooleanValue notOrderEntryPermitted() {
        return notOrderEntryPermitted;
    }

    public boolean isOrderEntryPermitted() {
        return !notOrderEntryPermitted.get();
    }

    public void newOrder(Order.OrderStyleType orderStyle) {
        // Each action below follows the same pattern: ask the factory for the right pad, set it up
        // for the style or order, and start it over this tab's view node.
        pads.getOrderPadPresenter().newOrder(orderStyle).start(view.asNode());
    }

    public void newTMCOrder(Order.OrderStyleType orderStyle) {
        pads.getTMCOrderPadPresenter().newOrder(orderStyle).start(view.asNode());
    }

    public void cloneOrder(Order order) {
        pads.getOrderPadPresenter().cloneOrder(order).start(view.asNode());
    }

    public void amendOrder(Order order) {
        pads.getAmendOrderPadPresenter().amendOrder(order).start(view.asNode());
    }

    public void tickOrderUp(Order order) {
        // Both tick directions share the tick pad; the boolean chooses up or down.
        pads.getTickOrderPadPresenter().tickOrder(order, true).start(view.asNode());
    }

    public void tickOrderDown(Order order) {
        pads.getTickOrderPadPresenter().tickOrder(order, false).start(view.asNode());
    }

    public void cancelOrder(Order order) {
        pads.getCancelOrderPadPresenter().cancelOrder(order).start(view.asNode());
    }

    /** After the user confirms, has the server cancel all the user's open orders. */
    public void cancelAllOrders() {
        // Nothing is sent to the server unless the confirmation returns true.
        if (messageBox.confirm(view.asNode(), "Cancel All", "Cancel all your open orders?")) {
            adviserTradingContextProvider.get().cancelAllOrders().fire(new AbstractReceiver<TradingResultProxy>(view.asNode()) {
                @Override
                public void onSuccess(TradingResultProxy result) {
                    // This passes no onSuccess or onFinally callbacks, so an accepted result does
                    // nothing more here. A refused result shows the server's messages in an Order
                    // Rejected box over the view.
                    tradingResultHelper.handleInstructionExecuteResult(view.asNode(), result, null, null,
                            TradingResultHelper.Mode.ADVISER);
                }
            });
        }
    }
}
