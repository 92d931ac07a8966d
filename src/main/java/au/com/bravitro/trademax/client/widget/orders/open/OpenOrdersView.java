/*
 * Builds the open-orders tab UI with buttons for new, new TMC, amend, cancel, cancel-all, clone
 * and tick up or down, each handler forwarding to the matching presenter method with the selected
 * order where one is needed. At construction, bindOrderButtonsToSelection sets permission-based
 * button state from the current Shiro subject and ties the per-order buttons to the selected order
 * through two boolean properties that are rebound on each selection change. initWidgetContext
 * restores and stores the side, market and only-my-orders settings under the "orders-open-"
 * prefix. The context menu offers amend, tick up, tick down, cancel and clone items built from
 * those buttons.
 */
package au.com.bravitro.trademax.client.widget.orders.open;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.security.ClientPermission;
import au.com.bravitro.trademax.client.telemetry.Span;
import au.com.bravitro.trademax.client.widget.PresenterFactory;
import au.com.bravitro.trademax.client.widget.WidgetContext;
import au.com.bravitro.trademax.client.widget.orders.AbstractSimpleOrdersTabView;
import au.com.bravitro.trademax.client.widget.orders.ButtonMenuItemBinder;

import com.google.inject.Inject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class OpenOrdersView
    extends AbstractSimpleOrdersTabView<OpenOrdersPresenter, OpenOrdersView> {

  @FXML
  private Button amendButton;
  @FXML
  private Button cancelButton;
  @FXML
  private Button cancelAllButton;
  @FXML
  private Button cloneButton;
  @FXML
  private Button newButton;
  @FXML
  private Button newTMCButton;
  @FXML
  private Button tickDownButton;
  @FXML
  private Button tickUpButton;

  /**
   * True while no order is selected; otherwise bound to the selected order, true when it is not
   * ready for instruction or order entry is not permitted. It drives amend, cancel and both tick
   * buttons, and starts true so none is enabled before the first selection.
   */
  private final BooleanProperty buttonsDisabled = new SimpleBooleanProperty(true);
  /**
   * True while nothing is selected or the selected order's price is null; it blocks only the tick
   * buttons.
   */
  private final BooleanProperty selectedOrderHasNoPrice = new SimpleBooleanProperty(true);

  @Inject
  public OpenOrdersView(AppContext appContext, PresenterFactory presenterFactory) {
    super(appContext, presenterFactory);
    configureMarketChoice();
    bindOrderButtonsToSelection();
  }

  @Override
  protected String getWidgetContextPrefix() {
    return "orders-open-";
  }

  @Override
  public void initWidgetContext(WidgetContext widgetContext) {
    super.initWidgetContext(widgetContext);

    bindSideChoiceToContext(widgetContext);
    bindMarketChoiceToContext(widgetContext);
    bindOnlyMyOrdersToContext(widgetContext);
  }

  public void handleAmendOrder(ActionEvent event) {
    getPresenter().amendOrder(getSelectedOrder());
  }

  public void handleCancelOrder(ActionEvent event) {
    getPresenter().cancelOrder(getSelectedOrder());
  }

  public void handleCancelAllOrders(ActionEvent event) {
    getPresenter().cancelAllOrders();
  }

  public void handleCloneOrder(ActionEvent event) {
    getPresenter().cloneOrder(getSelectedOrder());
  }

  @Span
  public void handleNewOrder(ActionEvent event) {
    // Both new-order handlers always request the STANDARD order style.
    getPresenter().newOrder(Order.OrderStyleType.STANDARD);
  }

  @Span
  public void handleNewTMCOrder(ActionEvent event) {
    getPresenter().newTMCOrder(Order.OrderStyleType.STANDARD);
  }

  public void handleTickDownOrder(ActionEvent event) {
    getPresenter().tickOrderDown(getSelectedOrder());
  }

  public void handleTickUpOrder(ActionEvent event) {
    getPresenter().tickOrderUp(getSelectedOrder());
  }

  private class OpenOrderContextMenuBinding extends ContextMenuBinding {

    private final List<MenuItem> contextMenuItems;

    public OpenOrderContextMenuBinding(ObservableValue<Order> orderProxyObservable) {
      super(orderProxyObservable);

      // The items are built once per binding and appended on every customiseContextMenu call in
      // the fixed order amend, tick up, tick down, cancel, clone.
      contextMenuItems = ButtonMenuItemBinder.asMenuItems(amendButton, tickUpButton,
          tickDownButton, cancelButton, cloneButton);
    }

    @Override
    protected void customiseContextMenu(List<MenuItem> menuItems) {
      menuItems.addAll(contextMenuItems);
    }
  }

  @Override
  protected ContextMenuBinding createContextMenuBinding(ObservableValue<Order> selectedOrder) {
    return new OpenOrderContextMenuBinding(selectedOrder);
  }

  private void bindOrderButtonsToSelection() {
    // Permissions are read once, at construction, from the current subject; a later change in the
    // subject's permissions does not update these three buttons.
    final Subject subject = SecurityUtils.getSubject();
    newButton.setDisable(!subject.isPermitted(ClientPermission.TRADE_ACCESS_ORDER_ENTRY));
    newTMCButton.setDisable(!subject.isPermitted(ClientPermission.TRADE_ACCESS_TMC_ORDER_ENTRY));

    final boolean isPermittedCancelAllOrders = subject
        .isPermitted(ClientPermission.TRADE_EXECUTE_CANCEL_ALL_OPEN_ORDERS);
    // Without cancel-all permission the button is disabled, hidden and unmanaged, so it takes no
    // space in the layout.
    cancelAllButton.setDisable(!isPermittedCancelAllOrders);
    cancelAllButton.setVisible(isPermittedCancelAllOrders);
    cancelAllButton.setManaged(isPermittedCancelAllOrders);

    ordersTable.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<Order>() {
          @Override
          public void changed(ObservableValue<? extends Order> observableValue, Order oldOrder,
              Order newOrder) {
            cloneButton.disableProperty()
                .setValue(newOrder == null || getPresenter().notOrderEntryPermitted().get());
            if (newOrder != null) {
              // bind replaces any binding left from the previous selection, so the property now
              // follows this order's readyForInstruction and the permission observable; for a
              // ready order and a permitted user it is false, enabling amend and cancel.
              buttonsDisabled.bind(Bindings.or(Bindings.not(newOrder.readyForInstructionProperty()),
                  getPresenter().notOrderEntryPermitted()));
              selectedOrderHasNoPrice.bind(Bindings.isNull(newOrder.priceProperty()));
            } else {
              // Each property is unbound before set, because JavaFX throws when a bound property
              // is set directly.
              buttonsDisabled.unbind();
              buttonsDisabled.set(true);
              selectedOrderHasNoPrice.unbind();
              selectedOrderHasNoPrice.set(true);
            }
          }
        });

    // Starting state before any selection change, using the same rule as the listener.
    cloneButton.disableProperty().setValue(
        ordersTable.getSelectionModel().getSelectedItem() == null
            || getPresenter().notOrderEntryPermitted().get()
    );
    // These buttons are bound, so their state must be changed through buttonsDisabled and
    // selectedOrderHasNoPrice, not set directly.
    amendButton.disableProperty().bind(buttonsDisabled);
    // Example: a ready order with a null price and a permitted user gives buttonsDisabled false
    // and selectedOrderHasNoPrice true, so both tick buttons are disabled while amend and cancel
    // stay enabled.
    tickUpButton.disableProperty().bind(Bindings.or(buttonsDisabled, selectedOrderHasNoPrice));
    tickDownButton.disableProperty().bind(Bindings.or(buttonsDisabled, selectedOrderHasNoPrice));
    cancelButton.disableProperty().bind(buttonsDisabled);
  }

}
