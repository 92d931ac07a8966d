/*
 * Declares two ways to build an order-destination helper over the same order pad inputs. One
 * version binds directly to combo boxes, and the other takes a separate value property and item
 * list for each input. Both also take the expiry date field, the price spinner, a callback for
 * order type state changes and a flag for showing the HIN.
 */
package au.com.bravitro.trademax.client.widget.orderpad;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.widget.orderpad.direct.component.SuggestBoxOrderDestinationHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.PriceSpinner;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderDestinationHelper;

import javafx.beans.property.Property;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

public interface OrderPadHelperFactory {

	/**
	 * Each ComboBox supplies both its selected value and its list of choices.
	 */
	public OrderDestinationHelper newOrderTypeHelper(
			ComboBox<ExchangeMarket> exchangeMarketListBox,
			ComboBox<String> subAccountListBox,
			ComboBox<OrderDestinationTypeProxy> orderDestinationListBox,
			ComboBox<Order.ClientOrderType> orderTypeComboBox,
			ComboBox<Order.TimeValidityType> timeValidityListBox,
			DateTextField expiryDateTextField, PriceSpinner priceSpinner,
			OrderDestinationHelper.UpdateOrderTypeStateCallback updateOrderPadStateCallBack,
			boolean showHin);
	
	/**
	 * Each combo box is split into a Property for the selection and an ObservableList for the
	 * choices. A caller can therefore pass any source that offers those two things, not only a
	 * ComboBox.
	 */
	public SuggestBoxOrderDestinationHelper newSuggestBoxOrderDestinationHelper(
			Property<ExchangeMarket> exchangeMarketListBox, ObservableList<ExchangeMarket> exchangeMarketListBoxDataProvider,
			Property<String> subAccountListBox, ObservableList<String> subAccountListBoxDataProvider, 
			Property<OrderDestinationTypeProxy> orderDestinationListBox, ObservableList<OrderDestinationTypeProxy> orderDestinationListBoxDataProvider,
			Property<Order.ClientOrderType> orderTypeComboBox, ObservableList<Order.ClientOrderType> orderTypeComboBoxDataProvider,
			Property<Order.TimeValidityType> timeValidityListBox, ObservableList<Order.TimeValidityType> timeValidityListBoxDataProvider,
			DateTextField expiryDateTextField, PriceSpinner priceSpinner,
			SuggestBoxOrderDestinationHelper.UpdateOrderTypeStateCallback updateOrderPadStateCallBack, boolean showHin);

}
