/*
 * Keeps a chain of linked order-pad combo boxes consistent: exchange market, currency code, order
 * destination, order type, time validity and expiry date, plus an optional price spinner. Changes
 * flow downward through change listeners. A market change rebuilds destinations, order types,
 * validity and currency. A destination change rebuilds order types and validity. An order type
 * change refreshes validity, the owner's callback and the price's mid-tick mode. The permitted
 * choices come from the cached permitted-types data, narrowed by the selected instrument's
 * markets; the constructor attaches all listeners and destroy detaches them.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import static au.com.bravitro.trademax.client.domain.trading.ExchangeMarket.PRIORITY_COMPARATOR;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.Order.ClientOrderType;
import au.com.bravitro.trademax.client.support.ComboBoxStringConverter;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.widget.orderpad.shared.PriceSpinner;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.rules.OrderPadFieldRules;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;

import javax.annotation.Nullable;

public class OrderDestinationHelper {

	private final PermittedOrderTypesCache orderTypesData;
	private final AppContext appContext;

	private final ComboBox<ExchangeMarket> exchangeMarket;
	private final ComboBox<String> currencyCode;
	private final ComboBox<ClientOrderType> orderType;
	private final PriceSpinner price;
	private final UpdateOrderTypeStateCallback callback;
	private final ComboBox<OrderDestinationTypeProxy> orderDestination;
	private final boolean forceDefaultValidity;
	private final ComboBox<Order.TimeValidityType> validity;
	private final DateTextField expiryDate;
	private final OrderPadFieldRules orderPadFieldRules;

	/**
	 * Held as fields so onInstrumentChanged can detach the market listener for a moment and
	 * destroy can remove all four.
	 */
	private ChangeListener<ClientOrderType> orderTypeChangeListener;
	private ChangeListener<ExchangeMarket> exchangeMarketChangeListener;
	private ChangeListener<OrderDestinationTypeProxy> orderDestinationChangeListener;
	private ChangeListener<Order.TimeValidityType> validityChangeListener;
	/**
	 * Set by every validity selection change, including those this helper makes itself in
	 * updateValidityOptions. Only clearValidityDirty resets it.
	 */
	private boolean timeValidityDirty = false;
	/**
	 * Last instrument given to onInstrumentChanged. Null disables the currency box and skips the
	 * option-instrument validity rule.
	 */
	private Instrument selectedInstrument;

	@Inject
	public OrderDestinationHelper(
			PermittedOrderTypesCache orderTypesData,
			AppContext appContext,
			OrderPadFieldRules orderPadFieldRules,
			@Assisted ComboBox<ExchangeMarket> exchangeMarket,
			@Assisted ComboBox<String> currencyCode,
			@Assisted ComboBox<OrderDestinationTypeProxy> orderDestination,
			@Assisted ComboBox<ClientOrderType> orderType,
			@Assisted ComboBox<Order.TimeValidityType> validity,
			@Assisted DateTextField expiryDate,
			@Assisted @Nullable PriceSpinner price,
			@Assisted UpdateOrderTypeStateCallback callback,
			@Assisted boolean forceDefaultValidity) {
		this.orderTypesData = orderTypesData;
		this.appContext = appContext;
		this.orderPadFieldRules = orderPadFieldRules;
		this.exchangeMarket = exchangeMarket;
		this.currencyCode = currencyCode;
		this.orderDestination = orderDestination;
		this.orderType = orderType;
		this.validity = validity;
		this.expiryDate = expiryDate;
		this.price = price;
		this.callback = callback;
		this.forceDefaultValidity = forceDefaultValidity;

		// The first market selection happens inside configureExchangeMarkets, before the
		// destination, order type and validity listeners exist. So that first pass fills those
		// boxes through the direct calls in the market listener. It does not mark validity dirty.
		configureExchangeMarkets(exchangeMarket);
        configureCurrencyCode(currencyCode);
		configureOrderDestination(orderDestination);
		configureOrderType();
		configureValidity();
		configurePrice();
	}

	private void configurePrice() {
		if (price != null) {
			updatePriceMidTick();
		}
	}

	private void updatePriceMidTick() {
		if (price != null) {
			ClientOrderType clientOrderType = orderType.getValue();
			boolean isMidTick = (clientOrderType != null) && (
					clientOrderType == ClientOrderType.DARK_LIMIT ||
					clientOrderType == ClientOrderType.PEGGED_MID ||
					clientOrderType == ClientOrderType.LIMIT_SWEEP);
			price.setMidTick(isMidTick);
		}
	}

	/**
	 * Markets are the permitted ones sorted by priority. Selecting the first fires the listener
	 * below, which fills every dependent box. With no permitted markets nothing is selected and
	 * the dependent boxes are left untouched.
	 */
	private void configureExchangeMarkets(ComboBox<ExchangeMarket> exchangeMarket) {
		ArrayList<ExchangeMarket> permittedExchangeMarkets = new ArrayList<>(orderTypesData.getData().getPermittedExchangeMarkets());
		Collections.sort(permittedExchangeMarkets, PRIORITY_COMPARATOR);
		exchangeMarket.getItems().setAll(permittedExchangeMarkets);
		exchangeMarket.setConverter(new ComboBoxStringConverter<ExchangeMarket>() {
			@Override
			public String toString(ExchangeMarket exchangeMarket) {
				if(exchangeMarket == ExchangeMarket.AU) {
					return "BEST";
				}
				return exchangeMarket.getDisplayName();
			}
		});
		exchangeMarketChangeListener = new ChangeListener<ExchangeMarket>() {
			@Override
			public void changed(ObservableValue<? extends ExchangeMarket> observableValue, ExchangeMarket oldValue, ExchangeMarket newValue) {
				// Destinations come first, so updateOrderTypes reads a destination that belongs to
				// the new market. Validity follows because it depends on destination, market and
				// order type. Currency depends only on market and instrument.
				updateOrderDestinations(asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(newValue)));
				updateOrderTypes(newValue, orderDestination.getValue());
				updateValidityOptions();
				updateCurrencyCode();
			}
		};
		exchangeMarket.valueProperty().addListener(exchangeMarketChangeListener);
		if(permittedExchangeMarkets.size() > 0) {
			exchangeMarket.valueProperty().set(permittedExchangeMarkets.get(0));
		}
	}

    private void configureCurrencyCode(ComboBox<String> currencyCode) {
        updateCurrencyCode();
    }

    /**
     * With no instrument or no market, the box is emptied and disabled. Otherwise the default is
     * none for zero codes and the only code for one. For several codes it is the currency of the
     * market's country if listed, else the first in the set's iteration order. For example,
     * country code AU with codes {AUD, USD} gives AUD.
     */
    private void updateCurrencyCode() {
        if (currencyCode != null) {
            ExchangeMarket exchangeMarket;
            // The market is read into the local only when an instrument is present.
            if (selectedInstrument == null || (exchangeMarket = this.exchangeMarket.getValue()) == null) {
                currencyCode.getItems().setAll(Collections.emptyList());
                currencyCode.setValue(null);
                currencyCode.setDisable(true);
            } else {
                Set<String> currencyCodes = selectedInstrument.getCurrencyCodes(exchangeMarket);
                int size = currencyCodes.size();
				String defaultCurrencyCode;
                if (size == 0) {
					defaultCurrencyCode = null;
				} else if (size == 1) {
                    defaultCurrencyCode = currencyCodes.iterator().next();
                } else {
					//set default currency that matches the default exchange market's country
					try {
                    	String countryCode = exchangeMarket.getCountryCode();
						// Currency.getInstance throws for a country it cannot map to a currency,
						// and a null country code also throws here. The catch falls back to the
						// first code.
						Currency currency = Currency.getInstance(new Locale("", countryCode));
						if (currencyCodes.contains(currency.getCurrencyCode())) {
							defaultCurrencyCode = currency.getCurrencyCode();
						} else {
							//pick a default currency code if we can't determine it
							defaultCurrencyCode = currencyCodes.iterator().next();
						}
					} catch (Exception e) {
                    	//pick a default currency code if we can't determine it
						defaultCurrencyCode = currencyCodes.iterator().next();
					}
                }
                currencyCode.getItems().setAll(currencyCodes);
                currencyCode.setValue(defaultCurrencyCode);
                // Zero or one code leaves nothing to choose, so the box stays disabled.
                currencyCode.setDisable(size < 2);
            }
        }
    }

    private void configureOrderDestination(ComboBox<OrderDestinationTypeProxy> orderDestination) {
		orderDestination.setConverter(new OrderDestinationTypeStringConverter());
		// A destination change re-derives order types and then validity, whose options depend on
		// the new type.
		orderDestinationChangeListener = new ChangeListener<OrderDestinationTypeProxy>() {
			@Override
			public void changed(ObservableValue<? extends OrderDestinationTypeProxy> observableValue, OrderDestinationTypeProxy oldValue, OrderDestinationTypeProxy newValue) {
				updateOrderTypes(exchangeMarket.getValue(), newValue);
				updateValidityOptions();
			}
		};
		orderDestination.getSelectionModel().selectedItemProperty().addListener(orderDestinationChangeListener);
	}

	/**
	 * Keeps the selected type if it is permitted for the new destination and market pair.
	 * Otherwise it falls back to the first permitted type, or null. For example, with A selected
	 * and permitted [B, A], A stays; with permitted [B] it becomes B. If either input is null, the
	 * list is emptied. The callback runs in every case.
	 */
	private void updateOrderTypes(ExchangeMarket newExchangeMarket, OrderDestinationTypeProxy newOrderDestination) {
		if(newExchangeMarket != null && newOrderDestination != null ) {
			ClientOrderType oldOrderType = orderType.getSelectionModel().getSelectedItem();
			OrderDestinationAndExchangeMarket destinationAndMarket = new OrderDestinationAndExchangeMarket(
					newOrderDestination, newExchangeMarket);
			List<ClientOrderType> permittedOrderTypes = orderTypesData.getData().getPermittedOrderTypes().get(destinationAndMarket);
			orderType.getItems().setAll(permittedOrderTypes);
			if (!permittedOrderTypes.contains(oldOrderType)) {
				oldOrderType = permittedOrderTypes.size() > 0 ? permittedOrderTypes.get(0) : null;
			}
			orderType.setValue(oldOrderType);
		} else {
			orderType.getItems().clear();
			orderType.setValue(null);
		}
		callback.updateOrderTypeState();
	}

	private void configureOrderType() {
		orderType.setConverter(new OrderTypeStringConverter(exchangeMarket.valueProperty()));
		orderTypeChangeListener = new ChangeListener<ClientOrderType>() {
			@Override
			public void changed(ObservableValue<? extends ClientOrderType> observableValue, ClientOrderType oldValue, ClientOrderType newValue) {
				// updateValidityOptions sets a new validity, whose listener also calls the
				// callback, so the owner can be notified more than once per change.
				updateValidityOptions();
				callback.updateOrderTypeState();
				if (price != null) {
					updatePriceMidTick();
				}
			}
		};
		orderType.valueProperty().addListener(orderTypeChangeListener);
		// Runs once so the owner reflects the type chosen during the initial market selection.
		callback.updateOrderTypeState();
	}

	/**
	 * If the first market is already the selected one, no change event fires. The dependent boxes
	 * then keep their current values. The selected instrument is not cleared, so currency still
	 * follows it.
	 */
	public void resetFields() {
		ArrayList<ExchangeMarket> permittedExchangeMarkets = new ArrayList<>(orderTypesData.getData().getPermittedExchangeMarkets());
		Collections.sort(permittedExchangeMarkets, PRIORITY_COMPARATOR);
		exchangeMarket.getItems().setAll(permittedExchangeMarkets);
		if(permittedExchangeMarkets.size() > 0) {
			exchangeMarket.setValue(permittedExchangeMarkets.get(0));
		} else {
			exchangeMarket.setValue(null);
		}
	}

	/**
	 * Setting the market fires its listener, which loads the full destination list.
	 * doSetOrderDestinationAndOrderType then narrows the list to just the given destination. That
	 * makes the destination always count as permitted, while the order type must still be
	 * permitted for it.
	 */
	public void setOrderDestinationAndOrderTypeReadOnlyDestination(OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket, String currencyCode, ClientOrderType clientOrderType) {
		this.exchangeMarket.setValue(exchangeMarket);
		this.currencyCode.setValue(currencyCode);
		doSetOrderDestinationAndOrderType(Collections.singletonList(orderDestination), orderDestination, exchangeMarket, clientOrderType);
	}

	public void setOrderDestinationAndOrderType(Instrument instrument, final OrderDestinationTypeProxy orderDestination, final ExchangeMarket exchangeMarket, String currencyCode, final ClientOrderType clientOrderType) {
		// The market and currency are set first so the listener's rebuild happens before the
		// explicit destination and type override it.
		this.exchangeMarket.setValue(exchangeMarket);
		this.currencyCode.setValue(currencyCode);
		List<OrderDestinationTypeProxy> permittedOrderDestinations = asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(exchangeMarket));
		doSetOrderDestinationAndOrderType(permittedOrderDestinations, orderDestination, exchangeMarket, clientOrderType);
		// This re-derives the market list from the instrument and ends by choosing the default
		// currency, so the given currency is set again after it.
		onInstrumentChanged(instrument);
		this.currencyCode.setValue(currencyCode);
	}

	/**
	 * A given destination is kept only if permitted, otherwise null. A given order type is kept
	 * only if permitted for the chosen destination and the market, otherwise null with no fallback.
	 * With no order type given, the first permitted type is used.
	 */
	public void doSetOrderDestinationAndOrderType(List<OrderDestinationTypeProxy> permittedOrderDestinations, OrderDestinationTypeProxy orderDestination, ExchangeMarket exchangeMarket, ClientOrderType clientOrderType) {
		// With a destination given, the supplied list replaces the box items. Without one, the
		// items are left as they are, and the first permitted destination for the market is
		// chosen.
		final OrderDestinationTypeProxy destination;
		if(orderDestination != null) {
			destination = permittedOrderDestinations.contains(orderDestination) ? orderDestination : null;
			updateOrderDestinations(permittedOrderDestinations);
		} else {
			List<OrderDestinationTypeProxy> orderDestinations = asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(exchangeMarket));
			destination = orderDestinations.size() > 0 ? orderDestinations.get(0) : null;
		}
		// This fires the destination listener, which recomputes order types and validity. The
		// explicit order type set below then overrides that result.
		this.orderDestination.valueProperty().setValue(destination);

		List<ClientOrderType> permittedOrderTypes = orderTypesData.getData().getPermittedOrderTypes().get(
				new OrderDestinationAndExchangeMarket(destination, exchangeMarket));
		if(clientOrderType != null) {
			final ClientOrderType orderType;
			if(permittedOrderTypes.contains(clientOrderType)) {
				orderType = clientOrderType;
			} else {
				orderType = null;
			}
			this.orderType.setValue(orderType);
		} else {
			ClientOrderType defaultOrderType = permittedOrderTypes.size() > 0 ? permittedOrderTypes.get(0) : null;
			this.orderType.setValue(defaultOrderType);
		}
	}

	/**
	 * An unchanged list does nothing, so the current destination and its dependants are not
	 * disturbed. When a still-listed selection is kept, types and validity are refreshed directly,
	 * because setting the same value fires no change event. A dropped selection moves to the first
	 * entry, or null, and the destination listener does the refresh.
	 */
	private void updateOrderDestinations(List<OrderDestinationTypeProxy> orderDestinations) {
		if(!Objects.equals(orderDestinations, orderDestination.getItems())) {
			OrderDestinationTypeProxy oldValue = orderDestination.getSelectionModel().getSelectedItem();
			orderDestination.getItems().setAll(orderDestinations);
			if(orderDestinations.contains(oldValue)) {
				orderDestination.setValue(oldValue);
				updateOrderTypes(exchangeMarket.getValue(), oldValue);
				updateValidityOptions();
			} else if (orderDestinations.size() > 0) {
				orderDestination.setValue(orderDestinations.get(0));
			} else {
				orderDestination.setValue(null);
			}
		}
	}

	/**
	 * With no instrument, every permitted market is offered. With one, only its markets that are
	 * also permitted are offered, in priority order. The previous market is kept if still offered,
	 * else the first, else none.
	 */
	public void onInstrumentChanged(Instrument instrument) {
		this.selectedInstrument = instrument;
		if (instrument == null) {
			ArrayList<ExchangeMarket> permittedExchangeMarkets = new ArrayList<ExchangeMarket>(orderTypesData.getData().getPermittedExchangeMarkets());
			Collections.sort(permittedExchangeMarkets, PRIORITY_COMPARATOR);
			exchangeMarket.getItems().setAll(permittedExchangeMarkets);
			if(permittedExchangeMarkets.size() > 0) {
				exchangeMarket.setValue(permittedExchangeMarkets.get(0));
			} else {
				exchangeMarket.setValue(null);
			}
		} else {
			ArrayList<ExchangeMarket> permittedExchangeMarkets = new ArrayList<ExchangeMarket>(orderTypesData.getData().getPermittedExchangeMarkets());
			List<ExchangeMarket> exchangeMarkets = new ArrayList<>(instrument.getExchangeMarkets());
			// For example, instrument markets {X, Y} with permitted {Y, Z} leave [Y].
			exchangeMarkets.retainAll(permittedExchangeMarkets);
			Collections.sort(exchangeMarkets, PRIORITY_COMPARATOR);

			ExchangeMarket oldValue = exchangeMarket.getValue();
			// Replacing the items drops the value and sets it again, which must not reset the destination.
			exchangeMarket.valueProperty().removeListener(exchangeMarketChangeListener);
			exchangeMarket.getItems().setAll(exchangeMarkets);
			exchangeMarket.valueProperty().addListener(exchangeMarketChangeListener);
			if (exchangeMarket.getItems().contains(oldValue)) {
				// old is still in list
				exchangeMarket.valueProperty().setValue(oldValue);
				// Re-setting an unchanged value fires no event, so destinations are refreshed here
				// directly.
				updateOrderDestinations(asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(oldValue)));
			} else if (!exchangeMarkets.isEmpty()) {
				// pick first item of list
				exchangeMarket.valueProperty().setValue(exchangeMarkets.get(0));
				// When this value is new, the listener has already rebuilt the destinations. This
				// call then sees an unchanged list and does nothing.
				updateOrderDestinations(asPermittedAndOrderedOrderDestinations(getOrderDestinationsForExchangeMarket(exchangeMarkets.get(0))));
			} else {
				// no markets for instrument
				exchangeMarket.valueProperty().setValue(null);
				updateOrderDestinations(Collections.<OrderDestinationTypeProxy>emptyList());
			}
		}
		//update order types and currency code.
		updateOrderTypes(exchangeMarket.getValue(), orderDestination.getValue());
		updateCurrencyCode();
	}

	/**
	 * Starts from all permitted destinations in priority order and drops those not tradeable on
	 * the market. If the priority order is A, B, C and tradeable is {C, A}, the result is [A, C].
	 */
	private List<OrderDestinationTypeProxy> asPermittedAndOrderedOrderDestinations(Set<OrderDestinationTypeProxy> tradeableDestinations) {
		List<OrderDestinationTypeProxy> sorted = new ArrayList<OrderDestinationTypeProxy>(orderTypesData.getData().getPermittedOrderDestinations());
		Collections.sort(sorted, OrderDestinationTypeProxy.PRIORITY_COMPARATOR);
		Iterator<OrderDestinationTypeProxy> iter = sorted.iterator();
		while(iter.hasNext()) {
			OrderDestinationTypeProxy permittedOrderDestination = iter.next();
			if(!tradeableDestinations.contains(permittedOrderDestination)) {
				iter.remove();
			}
		}
		return sorted;
	}

	private void configureValidity() {
		// Every validity type is offered at first, and updateValidityOptions narrows the list
		// later. The expiry state is set here because the listener reacts only to later changes.
		validity.getItems().setAll(Order.TimeValidityType.values());
		validity.setConverter(new TimeValidityTypeStringConverter());
		validityChangeListener = new ChangeListener<Order.TimeValidityType>() {
			@Override
			public void changed(ObservableValue<? extends Order.TimeValidityType> observableValue, Order.TimeValidityType oldValue, Order.TimeValidityType newValue) {
				timeValidityDirty = true;
				updateExpiryDateState();
				callback.updateOrderTypeState();
			}
		};
		validity.getSelectionModel().selectedItemProperty().addListener(validityChangeListener);
		updateExpiryDateState();
	}

	/**
	 * Clears the selection, then rebuilds options from the field rules for destination, market and
	 * order type. An option instrument gets good-for-day. Otherwise the rule default is used when
	 * forced, when nothing was selected, or when the old choice is no longer offered; else the old
	 * choice is restored. Each set fires the validity listener and marks validity dirty.
	 */
	private void updateValidityOptions() {
		Order.TimeValidityType oldValue = validity.getValue();
		ExchangeMarket exchangeMarket = this.exchangeMarket.getValue();
		OrderDestinationTypeProxy orderDestination = this.orderDestination.getValue();
		validity.setValue(null);
		if (orderDestination == null || exchangeMarket == null) {
			validity.getItems().setAll(Collections.<Order.TimeValidityType>emptyList());
		} else {
			validity.getItems().setAll(orderPadFieldRules.getSupportedValidities(orderDestination, exchangeMarket, orderType.getValue(), appContext.isChixGtcEnabled(), appContext.getBestRestingDestination()));
			if (selectedInstrument != null && selectedInstrument.getOptionType() != null) {
				validity.setValue(Order.TimeValidityType.GOOD_FOR_DAY);
			} else if (forceDefaultValidity || oldValue == null || !validity.getItems().contains(oldValue)) {
				validity.setValue(orderPadFieldRules.getDefaultValidity(orderDestination, exchangeMarket, orderType.getValue(), appContext.isChixGtcEnabled(), appContext.getBestRestingDestination()));
			} else {
				validity.setValue(oldValue);
			}
		}
	}

	/**
	 * Collects every destination type whose tradeable markets include this one, as an unordered
	 * set. A null market gives an empty set.
	 */
	public Set<OrderDestinationTypeProxy> getOrderDestinationsForExchangeMarket(ExchangeMarket exchangeMarket) {
		if(exchangeMarket == null) {
			return Collections.emptySet();
		}

		Set<OrderDestinationTypeProxy> orderDestinations = new HashSet<OrderDestinationTypeProxy>();
		for(OrderDestinationTypeProxy orderDestination : OrderDestinationTypeProxy.values()) {
			if(orderDestination.getTradeableExchangeMarkets().contains(exchangeMarket)) {
				orderDestinations.add(orderDestination);
			}
		}
		return orderDestinations;
	}

	/**
	 * Only DATE validity enables the expiry date. Any other value, null included, disables it and
	 * clears the date.
	 */
	private void updateExpiryDateState() {
		Order.TimeValidityType selectedValue = validity.getValue();
		boolean notDateExpiry = selectedValue != Order.TimeValidityType.DATE;
		expiryDate.setDisable(notDateExpiry);
		if(notDateExpiry) {
			expiryDate.dateValueProperty().set(null);
		}
	}

	public boolean isTimeValidityDirty() {
		return timeValidityDirty;
	}

	/**
	 * The helper never resets the flag itself, so owners clear it after reading it.
	 */
	public void clearValidityDirty() {
		timeValidityDirty = false;
	}

	/**
	 * Removes the converters and the four listeners added by the configure methods. After this,
	 * changes to the boxes no longer drive this helper.
	 */
	public void destroy() {
		selectedInstrument = null;
		validity.setConverter(null);
		orderType.setConverter(null);
		orderDestination.setConverter(null);
		exchangeMarket.setConverter(null);
		orderDestination.getSelectionModel().selectedItemProperty().removeListener(orderDestinationChangeListener);
		exchangeMarket.valueProperty().removeListener(exchangeMarketChangeListener);
		validity.getSelectionModel().selectedItemProperty().removeListener(validityChangeListener);
		orderType.valueProperty().removeListener(orderTypeChangeListener);
	}

	/**
	 * Invoked after order type or validity changes, and once at construction, so the owner can
	 * refresh its dependent state.
	 */
	public interface UpdateOrderTypeStateCallback {
		void updateOrderTypeState();
	}
}
