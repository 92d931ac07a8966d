/*
 * Builds the completed-orders tab UI on the shared simple orders-tab view, adding a clone button
 * and a show-expired check box. The constructor sets up the market choice and ties the clone
 * button's enabled state to table selection. initWidgetContext later restores and stores the side,
 * market, only-my-orders and show-expired settings in the widget context under the
 * "orders-completed-" prefix. The presenter reads the check box through getShowExpiredCheckBox to
 * filter rows, and handleCloneOrder passes the selected order to the presenter's cloneOrder.
 */
package au.com.bravitro.trademax.client.widget.orders.completed;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.widget.PresenterFactory;
import au.com.bravitro.trademax.client.widget.WidgetContext;
import au.com.bravitro.trademax.client.widget.orders.AbstractSimpleOrdersTabView;
import au.com.bravitro.trademax.client.widget.orders.ButtonMenuItemBinder;

import com.google.inject.Inject;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuItem;

public class CompletedOrdersView
    extends AbstractSimpleOrdersTabView<CompletedOrdersPresenter, CompletedOrdersView> {

  @FXML
  private Button cloneButton;
  @FXML
  private CheckBox showExpiredCheckBox;

  @Inject
  public CompletedOrdersView(AppContext appContext, PresenterFactory presenterFactory) {
    super(appContext, presenterFactory);
    configureMarketChoice();
    // Runs after super(...) and dereferences ordersTable and cloneButton, so both must already be
    // non-null at this point.
    bindOrderButtonsToSelection();
  }

  @Override
  protected String getWidgetContextPrefix() {
    return "orders-completed-";
  }

  @Override
  public void initWidgetContext(WidgetContext widgetContext) {
    super.initWidgetContext(widgetContext);

    final String contextPrefix = getWidgetContextPrefix();

    bindSideChoiceToContext(widgetContext);
    bindMarketChoiceToContext(widgetContext);
    bindOnlyMyOrdersToContext(widgetContext);

    // The key becomes "orders-completed-show-expired"; the flag being present in the context means
    // the box is ticked.
    final String showExpiredKey = contextPrefix + "show-expired";

    // The saved state is restored before the listener is added, so this initial set does not write
    // the flag back to the context.
    showExpiredCheckBox.setSelected(widgetContext.getFlags().contains(showExpiredKey));

    // Each later toggle adds or removes the flag, keeping the stored flags in step with the box.
    showExpiredCheckBox.selectedProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observableValue, Boolean wasSelected,
          Boolean selected) {
        if (selected) {
          widgetContext.setFlag(showExpiredKey);
        } else {
          widgetContext.removeFlag(showExpiredKey);
        }
      }
    });
  }

  public void handleCloneOrder(ActionEvent event) {
    getPresenter().cloneOrder(getSelectedOrder());
  }

  public CheckBox getShowExpiredCheckBox() {
    return showExpiredCheckBox;
  }

  private class CompletedOrderContextMenuBinding extends ContextMenuBinding {

    private final MenuItem cloneMenuItem;

    public CompletedOrderContextMenuBinding(ObservableValue<Order> orderProxyObservable) {
      super(orderProxyObservable);
      // The clone menu item is built once per binding from cloneButton and reused on every menu
      // build.
      cloneMenuItem = ButtonMenuItemBinder.asMenuItem(cloneButton);
    }

    @Override
    protected void customiseContextMenu(List<MenuItem> menuItems) {
      // Permission is checked each time the menu is customised, so the clone item appears only
      // while order entry is permitted.
      if (getPresenter().isOrderEntryPermitted()) {
        menuItems.add(cloneMenuItem);
      }
    }
  }

  @Override
  protected ContextMenuBinding createContextMenuBinding(ObservableValue<Order> selectedOrder) {
    return new CompletedOrderContextMenuBinding(selectedOrder);
  }

  private void bindOrderButtonsToSelection() {
    ordersTable.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<Order>() {
          @Override
          public void changed(ObservableValue<? extends Order> observableValue, Order oldOrder,
              Order newOrder) {
            // Clone stays disabled when nothing is selected or order entry is not permitted.
            cloneButton.disableProperty()
                .setValue(newOrder == null || getPresenter().notOrderEntryPermitted().get());
          }
        });
    // Sets the starting state, since the listener fires only on later selection changes.
    cloneButton.disableProperty()
        .setValue(ordersTable.getSelectionModel().getSelectedItem() == null);

  }

}
