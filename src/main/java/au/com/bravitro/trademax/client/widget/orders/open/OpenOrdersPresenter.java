/*
 * Supplies the open-orders tab with its order list and double-click behaviour, on top of the
 * shared orders-tab presenter. The constructor hands every collaborator to the superclass and sets
 * the view's only-my-orders flag on when order entry is permitted. getOrders gives the tab
 * OrdersData's open list. onOrderDoubleClicked opens an amendment through the inherited
 * amendOrder, but only when both the order and the user's permission allow it.
 */
package au.com.bravitro.trademax.client.widget.orders.open;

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

import javafx.collections.ObservableList;

public class OpenOrdersPresenter extends AbstractOrdersTabPresenter<OpenOrdersPresenter, OpenOrdersView> {

  @Inject
  public OpenOrdersPresenter(
      OpenOrdersView view, OrdersData ordersData,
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
    // A user who may enter orders starts with only their own orders shown; any other user starts
    // with all orders.
    getView().onlyMyOrdersFlagProperty().set(!notOrderEntryPermitted().get());
  }

  @Override
  protected ObservableList<OrderLite> getOrders() {
    // Open orders are taken from OrdersData, in contrast to the completed list used by the
    // completed tab.
    return ordersData.getOpenOrders();
  }

  @Override
  public void onOrderDoubleClicked(Order order) {
    // Both conditions must hold; for example, a ready order double-clicked by a user without
    // order-entry permission does nothing, and no message is shown.
    if (order.readyForInstructionProperty().get() && !notOrderEntryPermitted().getValue()) {
      amendOrder(order);
    }
  }
}
