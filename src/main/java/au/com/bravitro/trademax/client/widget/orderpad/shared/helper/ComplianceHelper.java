/*
 * Sets up the compliance fields of an order pad. It shows the taken-by user from the pad data and,
 * when asked, copies the placer text from an existing order. It also installs one suggest-search
 * category each for the taken-by and placer fields. Both searches share the order pad context
 * provider, and the placer search also receives the observable account.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.search.PlacerSuggestBoxSearch;
import au.com.bravitro.trademax.client.search.TakenBySuggestBoxSearch;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.widget.orderpad.shared.ComplianceView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderPadData;

import com.google.inject.Provider;

import java.util.Arrays;
import java.util.List;

import javafx.beans.value.ObservableValue;

public class ComplianceHelper {

	private final ComplianceView view;
	private final Provider<OrderPadContext> orderPadContextProvider;

	public ComplianceHelper(ComplianceView view, Provider<OrderPadContext> orderPadContextProvider) {
		this.view = view;
		this.orderPadContextProvider = orderPadContextProvider;
	}

	/**
	 * The placer is copied only when a source order is given and the pad data asks for it. Its
	 * value is read from that order's current instruction, so the instruction must be set on the
	 * source order.
	 */
	public void configureData(OrderPadData orderPadData, Order copyFrom) {
		view.setTakenBy(orderPadData.getTakenBy());
		if(copyFrom != null) {
			if(orderPadData.isCopyOrderPlacer()) {
				view.getPlacer().setText(copyFrom.currentInstructionProperty().getValue().placerProperty().getValue());
			}
		}
	}

	public void configureSearches(ObservableValue<AccountProxy> account) {
		view.setTakenBySearches(getTakenBySearches());
		view.setPlacerSearches(getPlacerSearches(account));
	}

	private List<SuggestBoxSearchCategory<UserProxy>> getTakenBySearches() {
		return Arrays.asList(
			new SuggestBoxSearchCategory<>(
				"Taken By",
				new TakenBySuggestBoxSearch(orderPadContextProvider),
				15
			)
		);
	}

	private List<SuggestBoxSearchCategory<String>> getPlacerSearches(ObservableValue<AccountProxy> account) {
		return Arrays.asList(
			new SuggestBoxSearchCategory<>(
				"Placer",
				new PlacerSuggestBoxSearch(orderPadContextProvider, account),
				15
			)
		);
	}
}
