/*
 * Keeps a chain of order-pad selections consistent: the exchange market limits the order
 * destinations, market and destination pick the permitted order types, and those three pick the
 * allowed time validities. The validity in turn enables or clears the expiry date. Each selection
 * is a caller-supplied JavaFX property with a matching option list, and listeners wired in the
 * constructor push each change down the chain. Public setters and onInstrumentChanged force
 * selections from outside and then rerun the lower steps. The callback hears of order type and
 * validity changes, and an optional price spinner switches to mid-tick pricing for some order
 * types.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.Order.ClientOrderType;
import au.com.bravitro.trademax.client.orders.Order.TimeValidityType;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.widget.orderpad.shared.PriceSpinner;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderDestinationAndExchangeMarket;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.PermittedOrderTypesCache;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.rules.OrderPadFieldRules;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import javax.annotation.Nullable;

public class SuggestBoxOrderDestinationHelper {
	private final PermittedOrderTypesCache orderTypesData;
	private final AppContext appContext;
	private final OrderPadFieldRules orderPadFieldRules;
	private final Property<ExchangeMarket> selectedExchangeMarket;
	private final Property<OrderDestinationTypeProxy> selectedOrderDestination;
	private final Property<Order.ClientOrderType> selectedOrderType;
	private final Property<TimeValidityType> selectedValidity;
	private final DateTextField expiryDate;
	private final ObservableList<ExchangeMarket> exchangeMarketOptions;
	private final ObservableList<OrderDestinationTypeProxy> orderDestinationOptions;
	private final ObservableList<Order.ClientOrderType> orderTypeOptions;
	private final ObservableList<TimeValidityType> validityOptions;
	private final PriceSpinner price;
	/**
	 * When true, recomputing validities always falls back to the rule default instead of keeping
	 * the previous validity.
	 */
	private final boolean forceDefaultValidity;

	private final UpdateOrderTypeStateCallback callback;
	/**
	 * Set by any later change to the selected validity, including the ones updateValidityOptions
	 * makes itself; only clearValidityDirty resets it.
	 */
	private boolean timeValidityDirty = false;
	/**
	 * Last instrument given to onInstrumentChanged; one with an option type forces good-for-day
	 * validity.
	 */
	private Instrument selectedInstrument;

	@Inject
	public SuggestBoxOrderDestinationHelper(
			PermittedOrderTypesCache orderTypesData,
			AppContext appContext,
			OrderPadFieldRules orderPadFieldRules,
			@Assisted Property<ExchangeMarket> selectedExchangeMarket,
			@Assisted ObservableList<ExchangeMarket> exchangeMarketOptions,
			@Assisted Property<String> selectedCurrencyCode,
			@Assisted ObservableList<String> currencyCodeOptions,
			@Assisted Property<OrderDestinationTypeProxy> selectedOrderDestination,
			@Assisted ObservableList<OrderDestinationTypeProxy> orderDestinationOptions,
			@Assisted Property<ClientOrderType> selectedOrderType,
			@Assisted ObservableList<ClientOrderType> orderTypeOptions,
			@Assisted Property<TimeValidityType> selectedValidity,
			@Assisted ObservableList<Order.TimeValidityType> validityOptions,
			@Assisted DateTextField expiryDate,
			@Nullable @Assisted PriceSpinner price,
			@Assisted UpdateOrderTypeStateCallback callback,
			@Assisted boolean forceDefaultValidity) {

		this.orderTypesData = orderTypesData;
		this.appContext = appContext;
		this.orderPadFieldRules = orderPadFieldRules;
		this.selectedExchangeMarket = selectedExchangeMarket;
		this.exchangeMarketOptions = exchangeMarketOptions;
		this.selectedOrderDestination = selectedOrderDestination;
		this.orderDestinationOptions = orderDestinationOptions;
		this.selectedOrderType = selectedOrderType;
		this.orderTypeOptions = orderTypeOptions;
		this.selectedValidity = selectedValidity;
		this.validityOptions = validityOptions;
		this.expiryDate = expiryDate;
		this.price = price;
		this.callback = callback;
		this.forceDefaultValidity = forceDefaultValidity;

		// The market listener is registered and the first market selected before the destination
		// and order type listeners exist, so that first pass relies on the market listener calling
		// updateOrderTypes and updateValidityOptions itself.
		configureExchangeMarkets();
		configureOrderDestination();
		configureOrderType();
		configureValidity();
		configurePrice();
	}

	/**
	 * With no price spinner nothing is wired.
	 */
	private void configurePrice() {
		if (price != null) {
			selectedOrderType.addListener(new ChangeListener<Order.ClientOrderType>() {

				@Override
				public void changed(ObservableValue<? extends Order.ClientOrderType> observable, Order.ClientOrderType oldValue, Order.ClientOrderType newValue) {
					updatePriceMidTick();
				}
			});

			// Applies the rule to the order type already chosen during construction, since the
			// listener only sees later changes.
			updatePriceMidTick();
		}
	}

	private void updatePriceMidTick() {
		if (price != null) {
			Order.ClientOrderType clientOrderType = selectedOrderType.getValue();

			// Only dark limit, pegged mid and limit sweep orders price on mid ticks; a null order
			// type turns it off.
			boolean isMidTick = clientOrderType != null && (clientOrderType == Order.ClientOrderType.DARK_LIMIT
					|| clientOrderType == Order.ClientOrderType.PEGGED_MID || clientOrderType == Order.ClientOrderType.LIMIT_SWEEP);

			price.setMidTick(isMidTick);
		}
	}

	private void configureExchangeMarkets() {
		// Sorting a copy leaves the cache's collection untouched and puts the highest-priority
		// market at index 0.
		ArrayList<ExchangeMarket> permittedExchangeMarkets = new ArrayList<ExchangeMarket>(orderTypesData.getData().getPermittedExchangeMarkets());
		Collections.sort(permittedExchangeMarkets, ExchangeMarket.PRIORITY_COMPARATOR);

		exchangeMarketOptions.setAll(permittedExchangeMarkets);

		selectedExchangeMarket.addListener(new ChangeListener<ExchangeMarket>() {

			@Override
			public void changed(
					ObservableValue<? extends ExchangeMarket> observable,
					ExchangeMarket oldValue, ExchangeMarket newValue) {

				// A new market rebuilds its destination list, keeping the current destination if
				// still allowed, then refreshes order types and validities for the resulting
				// destination.
				updateOrderDestinations(asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(newValue)), true);
				updateOrderTypes(newValue, selectedOrderDestination.getValue());
				updateValidityOptions();
			}
		});

		// An empty permitted list selects nothing, leaving destinations, order types and
		// validities empty.
		if (permittedExchangeMarkets.size() > 0) {
			selectedExchangeMarket.setValue(permittedExchangeMarkets.get(0));
		}
	}

	private void configureOrderDestination() {

		// Order types depend on market and destination, and validities on the order type, so both
		// are recomputed in that order.
		selectedOrderDestination.addListener(new ChangeListener<OrderDestinationTypeProxy>() {

			@Override
			public void changed(
					ObservableValue<? extends OrderDestinationTypeProxy> observable,
					OrderDestinationTypeProxy oldValue, OrderDestinationTypeProxy newValue) {

				updateOrderTypes(selectedExchangeMarket.getValue(), newValue);
				updateValidityOptions();
			}
		});
	}

	private void updateOrderTypes(ExchangeMarket newExchangeMarket, OrderDestinationTypeProxy newOrderDestination) {
		// Without both a market and a destination no type is permitted, so the list is emptied and
		// the selection cleared.
		if (newExchangeMarket == null || newOrderDestination == null) {
			orderTypeOptions.clear();
			selectedOrderType.setValue(null);
		} else {
			ClientOrderType oldOrderType = selectedOrderType.getValue();

			OrderDestinationAndExchangeMarket destinationAndMarket = new OrderDestinationAndExchangeMarket(newOrderDestination, newExchangeMarket);
			// The cache maps each destination and market pair to its permitted order types.
			List<Order.ClientOrderType> permittedOrderTypes = orderTypesData.getData().getPermittedOrderTypes().get(destinationAndMarket);
			orderTypeOptions.setAll(permittedOrderTypes);

			// The current order type survives when the new pair still permits it, for example
			// PEGGED_MID stays if the new list holds it; otherwise the first permitted type, or
			// null for an empty list.
			if (!permittedOrderTypes.contains(oldOrderType)) {
				oldOrderType = (permittedOrderTypes.size() > 0 ? permittedOrderTypes.get(0) : null);
			}
			selectedOrderType.setValue(oldOrderType);
		}

		// Runs on both branches so the callback sees the final options and selection.
		callback.updateOrderTypeState();
	}

	private void configureOrderType() {
		// Each type change recomputes the validities before notifying the callback.
		selectedOrderType.addListener(new ChangeListener<Order.ClientOrderType>() {

			@Override
			public void changed(
					ObservableValue<? extends Order.ClientOrderType> observable,
					Order.ClientOrderType oldValue, Order.ClientOrderType newValue) {

				updateValidityOptions();
				callback.updateOrderTypeState();
			}
		});

		// Notifies once for the state left by construction.
		callback.updateOrderTypeState();
	}

	/**
	 * Returns the pad to the highest-priority permitted market and that market's first
	 * destination, discarding the user's destination choice.
	 */
	public void resetFields() {
		ArrayList<ExchangeMarket> permittedExchangeMarkets = new ArrayList<ExchangeMarket>(orderTypesData.getData().getPermittedExchangeMarkets());
		Collections.sort(permittedExchangeMarkets, ExchangeMarket.PRIORITY_COMPARATOR);
		exchangeMarketOptions.setAll(permittedExchangeMarkets);
		if (permittedExchangeMarkets.size() > 0) {
			ExchangeMarket exchangeMarket = permittedExchangeMarkets.get(0);

			selectedExchangeMarket.setValue(exchangeMarket);
			// Passing false forces the destination list to be rebuilt and its first entry selected
			// even when the market was already selected, in which case a standard JavaFX property
			// raises no change event.
			updateOrderDestinations(asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(exchangeMarket)), false);
		} else {
			selectedExchangeMarket.setValue(null);
		}
	}

	/**
	 * Selecting the market rebuilds destinations through its listener; the options are then
	 * narrowed to just the given destination.
	 */
	public void setOrderDestinationAndOrderTypeReadOnlyDestination(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket, ClientOrderType clientOrderType) {
		selectedExchangeMarket.setValue(exchangeMarket);

		doSetOrderDestinationAndOrderType(Collections.singletonList(orderDestination), orderDestination, exchangeMarket, clientOrderType);
	}

	public void setOrderDestinationAndOrderType(Instrument instrument, OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket, ClientOrderType clientOrderType) {
		selectedExchangeMarket.setValue(exchangeMarket);

		List<OrderDestinationTypeProxy> permittedOrderDestinations = asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(exchangeMarket));

		doSetOrderDestinationAndOrderType(permittedOrderDestinations, orderDestination, exchangeMarket, clientOrderType);

		// Runs last so the instrument can narrow the markets; if it does not trade on the given
		// market, another market may end up selected.
		onInstrumentChanged(instrument);
	}

	/**
	 * A requested destination is kept only when it is in the permitted list, else the selection
	 * becomes null; a requested order type is treated the same against the types permitted for the
	 * resolved destination. With nothing requested, the first permitted destination or type is
	 * chosen.
	 */
	public void doSetOrderDestinationAndOrderType(List<OrderDestinationTypeProxy> permittedOrderDestinations, OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket, ClientOrderType clientOrderType) {
		if (orderDestination != null) {
			final OrderDestinationTypeProxy destination;
			if (permittedOrderDestinations.contains(orderDestination)) {
				destination = orderDestination;
			} else {
				destination = null;
			}
			// Replacing the options may select some other destination, which the next line
			// overrides with the resolved one.
			updateOrderDestinations(permittedOrderDestinations, true);

			selectedOrderDestination.setValue(destination);
		} else {
			// This branch selects without replacing the option list.
			List<OrderDestinationTypeProxy> orderDestinations = asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(exchangeMarket));
			OrderDestinationTypeProxy destination = (orderDestinations.size() > 0 ? orderDestinations.get(0) : null);

			selectedOrderDestination.setValue(destination);
		}

		// Permitted order types are looked up with the resolved destination.
		List<Order.ClientOrderType> permittedOrderTypes = orderTypesData.getData().getPermittedOrderTypes().get(new OrderDestinationAndExchangeMarket(selectedOrderDestination.getValue(), exchangeMarket));
		// Setting the destination above already ran its listener, which chose an order type; this
		// step overrides it.
		if (clientOrderType != null) {
			final ClientOrderType orderType;
			if (permittedOrderTypes.contains(clientOrderType)) {
				orderType = clientOrderType;
			} else {
				orderType = null;
			}
			selectedOrderType.setValue(orderType);
		} else {
			ClientOrderType defaultOrderType = (permittedOrderTypes.size() > 0 ? permittedOrderTypes.get(0) : null);
			selectedOrderType.setValue(defaultOrderType);
		}
	}

	/**
	 * Does nothing when the list is unchanged and the caller wants to keep the selection.
	 * Otherwise the old destination is kept if still listed, else the first entry, else null: with
	 * B selected, a new list [B, C] keeps B while [C] selects C.
	 */
	private void updateOrderDestinations(List<OrderDestinationTypeProxy> orderDestinations, boolean tryAndKeepOldValueSelected) {
		if (!Objects.equals(orderDestinations, orderDestinationOptions) || !tryAndKeepOldValueSelected) {
			OrderDestinationTypeProxy oldValue = selectedOrderDestination.getValue();
			orderDestinationOptions.setAll(orderDestinations);
			if (tryAndKeepOldValueSelected && orderDestinations.contains(oldValue)) {
				// Re-setting the same destination raises no change event on a standard JavaFX
				// property, so order types and validities are refreshed here directly.
				selectedOrderDestination.setValue(oldValue);
				updateOrderTypes(selectedExchangeMarket.getValue(), oldValue);
				updateValidityOptions();
			} else if (orderDestinations.size() > 0) {
				selectedOrderDestination.setValue(orderDestinations.get(0));
			} else {
				selectedOrderDestination.setValue(null);
			}
		}
	}

	/**
	 * Limits market options to those the instrument trades on and the user is permitted, or to all
	 * permitted markets without an instrument. The current market survives when still offered;
	 * otherwise the highest-priority remaining one, or none, is selected.
	 */
	public void onInstrumentChanged(Instrument instrument) {
		this.selectedInstrument = instrument;

		if (instrument == null) {
			ArrayList<ExchangeMarket> permittedExchangeMarkets = new ArrayList<ExchangeMarket>(orderTypesData.getData().getPermittedExchangeMarkets());
			Collections.sort(permittedExchangeMarkets, ExchangeMarket.PRIORITY_COMPARATOR);

			exchangeMarketOptions.setAll(permittedExchangeMarkets);

			if (permittedExchangeMarkets.size() > 0) {
				selectedExchangeMarket.setValue(permittedExchangeMarkets.get(0));
			} else {
				selectedExchangeMarket.setValue(null);
			}
		} else {
			List<ExchangeMarket> exchangeMarkets = new ArrayList<ExchangeMarket>(instrument.getExchangeMarkets());
			// Keeps only markets that are both in the instrument's list and permitted.
			exchangeMarkets.retainAll(orderTypesData.getData().getPermittedExchangeMarkets());
			Collections.sort(exchangeMarkets, ExchangeMarket.PRIORITY_COMPARATOR);

			ExchangeMarket oldValue = selectedExchangeMarket.getValue();

			exchangeMarketOptions.setAll(exchangeMarkets);

			if (exchangeMarketOptions.contains(oldValue)) {
				selectedExchangeMarket.setValue(oldValue);

				// The unchanged market fires no listener, so destinations are refreshed here,
				// keeping the current one where allowed.
				updateOrderDestinations(asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(oldValue)), true);
			} else {

				// The first permitted market the instrument trades on, or none when there is none.
				selectedExchangeMarket.setValue(exchangeMarkets.isEmpty() ? null : exchangeMarkets.get(0));
			}
		}

		// Runs in every case so order types match the final market and destination even when no
		// selection changed.
		updateOrderTypes(selectedExchangeMarket.getValue(), selectedOrderDestination.getValue());
	}

	/**
	 * Returns the permitted destinations in priority order, dropping any not in the given
	 * tradeable set; an empty set gives an empty list.
	 */
	private List<OrderDestinationTypeProxy> asPermittedAndOrderedOrderDestinations(Set<OrderDestinationTypeProxy> tradeableDestinations) {
		List<OrderDestinationTypeProxy> sorted = new ArrayList<OrderDestinationTypeProxy>(orderTypesData.getData().getPermittedOrderDestinations());
		Collections.sort(sorted, OrderDestinationTypeProxy.PRIORITY_COMPARATOR);

		Iterator<OrderDestinationTypeProxy> iter = sorted.iterator();
		while (iter.hasNext()) {
			OrderDestinationTypeProxy permittedOrderDestination = iter.next();
			if (!tradeableDestinations.contains(permittedOrderDestination)) {
				iter.remove();
			}
		}

		return sorted;
	}

	/**
	 * Options are computed before the listener is registered, so the initial selection leaves the
	 * dirty flag unset.
	 */
	private void configureValidity() {
		updateValidityOptions();
		selectedValidity.addListener(new ChangeListener<TimeValidityType>() {

			@Override
			public void changed(ObservableValue<? extends TimeValidityType> observable,
					TimeValidityType oldValue, TimeValidityType newValue) {
				timeValidityDirty = true;

				updateExpiryDateState();

				callback.updateOrderTypeState();
			}
		});

		// Applies expiry state for the initial validity, since the listener only sees later
		// changes.
		updateExpiryDateState();
	}

	/**
	 * The selection is cleared first so the old value is never left against the new options, and
	 * so a non-null result always raises a change event that reruns the expiry state and the
	 * callback.
	 */
	private void updateValidityOptions() {
		TimeValidityType oldValue = selectedValidity.getValue();

		ExchangeMarket exchangeMarket = selectedExchangeMarket.getValue();
		OrderDestinationTypeProxy orderDestination = selectedOrderDestination.getValue();

		selectedValidity.setValue(null);

		// Without a market or destination no validity is offered and the selection stays null.
		if (orderDestination == null || exchangeMarket == null) {
			validityOptions.setAll(Collections.<TimeValidityType>emptyList());
		} else {
			validityOptions.setAll(
					orderPadFieldRules.getSupportedValidities(
							orderDestination,
							exchangeMarket,
							selectedOrderType.getValue(),
							appContext.isChixGtcEnabled(),
							appContext.getBestRestingDestination()));

			// An instrument with an option type always gets good-for-day, whether or not the rules
			// list it.
			if (selectedInstrument != null && selectedInstrument.getOptionType() != null) {
				selectedValidity.setValue(TimeValidityType.GOOD_FOR_DAY);

			} else if (!forceDefaultValidity && oldValue != null && validityOptions.contains(oldValue)) {
				// The previous validity survives only when defaults are not forced and the new
				// options still contain it.
				selectedValidity.setValue(oldValue);

			} else {

				// Otherwise the rules choose the default for this destination, market, order type,
				// GTC flag and best resting destination.
				selectedValidity.setValue(
						orderPadFieldRules.getDefaultValidity(
								orderDestination,
								exchangeMarket,
								selectedOrderType.getValue(),
								appContext.isChixGtcEnabled(),
								appContext.getBestRestingDestination()));
			}
		}
	}

	/**
	 * Scans every OrderDestinationTypeProxy value for those whose tradeable markets include the
	 * given market; a null market gives an empty set.
	 */
	private Set<OrderDestinationTypeProxy> getOrderDestinationsForExchangeMarket(ExchangeMarket exchangeMarket) {
		if (exchangeMarket == null) {
			return Collections.<OrderDestinationTypeProxy>emptySet();
		}

		Set<OrderDestinationTypeProxy> orderDestinations = new HashSet<OrderDestinationTypeProxy>();
		for (OrderDestinationTypeProxy orderDestination : OrderDestinationTypeProxy.values()) {
			if (orderDestination.getTradeableExchangeMarkets().contains(exchangeMarket)) {
				orderDestinations.add(orderDestination);
			}
		}
		return orderDestinations;
	}

	/**
	 * Only a DATE validity enables the expiry field; any other validity, including none, disables
	 * it and clears its date.
	 */
	private void updateExpiryDateState() {
		TimeValidityType selectedValue = selectedValidity.getValue();
		boolean notDateExpiry = selectedValue != TimeValidityType.DATE;

		expiryDate.setDisable(notDateExpiry);
		if (notDateExpiry) {
			expiryDate.dateValueProperty().set(null);
		}
	}

	/**
	 * True when the validity changed since construction or the last clearValidityDirty call.
	 */
	public boolean isTimeValidityDirty() {
		return timeValidityDirty;
	}

	public void clearValidityDirty() {
		this.timeValidityDirty = false;
	}

	/**
	 * Drops only the instrument reference; the listeners added in the constructor stay on the
	 * caller's properties.
	 */
	public void destroy() {
		selectedInstrument = null;
	}

	/**
	 * Called after order type options or selection change and after each validity change.
	 */
	public interface UpdateOrderTypeStateCallback {

		void updateOrderTypeState();
	}

}
