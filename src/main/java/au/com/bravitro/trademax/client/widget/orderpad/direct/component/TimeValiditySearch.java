/*
 * Offers time validity suggestions for a suggest box, limited to the validity types it was given.
 * findMatches matches the query as a prefix of a fixed abbreviation or of each type's lowercase
 * display text, and findExact accepts only a full display name. Both report through the caller's
 * callback.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.Order.TimeValidityType;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.TimeValidityTypeStringConverter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TimeValiditySearch implements SuggestBoxSearch<Order.TimeValidityType> {
	/**
	 * Wraps one validity; its suggestion and replacement text are both the display text from the
	 * shared converter.
	 */
	public static class ValiditySuggestion implements Suggestion<Order.TimeValidityType> {
		private final Order.TimeValidityType validity;
		/**
		 * Mutable so findMatches can mark a lone result as the top hit after building the list.
		 */
		private boolean topHit;

		public ValiditySuggestion(Order.TimeValidityType validity, boolean topHit) {
			this.validity = validity;
			this.topHit = topHit;
		}

		public String getSuggestionText() {
			return STRING_CONVERTER.toString(validity);
		}

		public String getReplacementText() {
			return STRING_CONVERTER.toString(validity);
		}

		public boolean isTopHit() {
			return topHit;
		}

		public Order.TimeValidityType getUnderlyingObject() {
			return validity;
		}

		public void setTopHit(boolean topHit) {
			this.topHit = topHit;
		}
	}

	private static final TimeValidityTypeStringConverter STRING_CONVERTER = new TimeValidityTypeStringConverter();

	/**
	 * Types the user may pick; their list order is also the fallback suggestion order.
	 */
	private final List<Order.TimeValidityType> validOptions;

	public TimeValiditySearch(List<Order.TimeValidityType> validOptions) {
		this.validOptions = validOptions;
	}

	@Override
	public void findMatches(String query, int maxResults, Callback<TimeValidityType> callback) {
		List<ValiditySuggestion> suggestions = new ArrayList<ValiditySuggestion>();

		EnumSet<TimeValidityType> matchingTypes = EnumSet.noneOf(TimeValidityType.class);
		// The query must be a prefix of the abbreviation, so "g" matches both gfd and gtc and an
		// empty query matches all five; the query is not lowercased here.
		if ("ioc".startsWith(query) && validOptions.contains(TimeValidityType.IMMEDIATE_OR_CANCEL)) {
			matchingTypes.add(TimeValidityType.IMMEDIATE_OR_CANCEL);
		}

		if ("fok".startsWith(query) && validOptions.contains(TimeValidityType.FILL_OR_KILL)) {
			matchingTypes.add(TimeValidityType.FILL_OR_KILL);
		}

		if ("gfd".startsWith(query) && validOptions.contains(TimeValidityType.GOOD_FOR_DAY)) {
			matchingTypes.add(TimeValidityType.GOOD_FOR_DAY);
		}

		if ("gtc".startsWith(query) && validOptions.contains(TimeValidityType.GOOD_TIL_CANCEL)) {
			matchingTypes.add(TimeValidityType.GOOD_TIL_CANCEL);
		}

		if ("dat".startsWith(query) && validOptions.contains(TimeValidityType.DATE)) {
			matchingTypes.add(TimeValidityType.DATE);
		}

		// EnumSet iterates in enum declaration order, so abbreviation matches come first in that
		// order.
		for (TimeValidityType matchingType : matchingTypes) {
			suggestions.add(new ValiditySuggestion(matchingType, false));
		}

		// Display-name matches then cover only types not already matched, so none is listed twice.
		for (TimeValidityType timeValidityType : EnumSet.complementOf(matchingTypes)) {
			if (STRING_CONVERTER.toString(timeValidityType).toLowerCase().startsWith(query)) {
				if (validOptions.contains(timeValidityType)) {
					suggestions.add(new ValiditySuggestion(timeValidityType, false));
				}
			}
		}

		// A single result, for example when only fok matches, is marked as the top hit; two or
		// more are not.
		if (suggestions.size() == 1) {
			suggestions.iterator().next().setTopHit(true);
		}

		if (suggestions.isEmpty()) {
			// When nothing matches, every valid option is offered.
			for (TimeValidityType timeValidityType : validOptions) {
				suggestions.add(new ValiditySuggestion(timeValidityType, false));
			}
		}

		callback.onSuggestionsReady(query, new Response(this, suggestions, false));
	}

	@Override
	public void findExact(String query, FindExactCallback<Order.TimeValidityType> callback) {
		TimeValidityType match = null;
		// Returns the first valid option whose lowercase display text equals the query, or null;
		// abbreviations are not accepted.
		for (TimeValidityType timeValidityType : validOptions) {
			if (STRING_CONVERTER.toString(timeValidityType).toLowerCase().equals(query)) {
				match = timeValidityType;
				break;
			}
		}

		callback.onComplete(match);
	}
}
