/*
 * Supplies the completed-orders tab with its order list and a row filter, on top of the shared
 * orders-tab presenter. The constructor hands every collaborator to the superclass, then sets the
 * view's only-my-orders flag from the order-entry permission. getOrders gives the tab OrdersData's
 * completed list, and filter returns a binding whose predicate is rebuilt whenever the view's
 * show-expired check box changes. Because filter reads that check box through the view, the check
 * box must exist by the time filter is called.
 */
package au.com.bravitro.trademax.client.widget.orders.completed;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.orders.OrdersData;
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
import au.com.bravitro.trademax.client.widget.orders.AbstractOrdersTabPresenter;
import au.com.bravitro.trademax.client.widget.orders.OperatorWorkingTickHelper;
import au.com.bravitro.trademax.client.widget.orders.TradingResultHelper;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.function.Predicate;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

public class CompletedOrdersPresenter extends AbstractOrdersTabPresenter<CompletedOrdersPresenter, CompletedOrdersView> {

  @Inject
  public CompletedOrdersPresenter(
      CompletedOrdersView view, OrdersData ordersData,
      Provider<AdviserTradingContext> adviserTradingContextProvider,
      Provider<AuthoriserTradingContext> authoriserTradingContextProvider,
      Provider<OperatorTradingContext> operatorTradingContextProvider,
      TradingResultHelper tradingResultHelper,
      PresenterFactory presenterFactory,
      OrderPadPresenterFactory orderPadPresenterFactory,
      Provider<BackOfficeAccountContext> backOfficeAccountContextProvider,
      MarketData marketData,
      AppContext appContext,
      EventBus eventBus,
      OperatorWorkingTickHelper operatorWorkingTickHelper,
      Provider<OrderAllocationsPresenter> orderAllocationsPresenterProvider,
      Provider<ClientContext> clientContextProvider,
      Provider<MessageBox> messageBoxProvider,
      Provider<OrderAllocationsContext> orderAllocationsContextProvider,
      MessageBox messageBox

  ) {
    super(view, adviserTradingContextProvider, authoriserTradingContextProvider,
        operatorTradingContextProvider, tradingResultHelper, presenterFactory,
        orderPadPresenterFactory, ordersData, backOfficeAccountContextProvider,
        marketData, appContext, eventBus, operatorWorkingTickHelper,
        orderAllocationsPresenterProvider, clientContextProvider, messageBoxProvider,
        orderAllocationsContextProvider, messageBox);
    // notOrderEntryPermitted is negated here, so a user who may enter orders starts with only
    // their own orders shown, and any other user starts with all orders.
    getView().onlyMyOrdersFlagProperty().set(!notOrderEntryPermitted().get());
  }

  @Override
  protected ObservableList<OrderLite> getOrders() {
    // The tab's source rows come from OrdersData's completed list; the predicate from filter is
    // what narrows them.
    return ordersData.getCompletedOrders();
  }

  @Override
  protected ObservableValue<Predicate<OrderLite>> filter() {
    // Returns an ObjectBinding rather than a fixed predicate, so consumers see a new predicate
    // each time the check box toggles; computeValue runs lazily on the next read after an
    // invalidation.
    return new ObjectBinding<Predicate<OrderLite>>() {

      {
        // Instance initializer registers the check box's selected property as a dependency, which
        // is what makes a toggle invalidate the cached predicate.
        bind(getView().getShowExpiredCheckBox().selectedProperty());
      }

      @Override
      public void dispose() {
        super.dispose();
        // Releases the dependency so a disposed binding stops listening to the check box.
        unbind(getView().getShowExpiredCheckBox().selectedProperty());
      }

      @Override
      protected Predicate<OrderLite> computeValue() {
        // Expired orders are hidden unless the show-expired box is ticked
        final boolean showExpired = getView().getShowExpiredCheckBox().selectedProperty().get();
        // showExpired is captured once per predicate; with the box unticked an order whose
        // completion type is COMPLETION_EXPIRED fails and every other type passes, and with it
        // ticked every order passes.
        return o -> showExpired
            || o.getOrderCompletionType() != Order.OrderCompletionType.COMPLETION_EXPIRED;
      }
    };
  }
}
