/*
 * Derives a JavaFX TradingState for one instrument from the CXA market status and that
 * instrument's CXA status, and recomputes when either property changes. HALTED or CLOSED market
 * status wins. When the market is OPEN or RESUMED, the instrument status decides.
 */
package au.com.bravitro.trademax.client.marketdata.support;

import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.marketdata.data.CXAInstrumentStatusType;
import au.com.bravitro.trademax.client.marketdata.data.CXAMarketStatusType;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.data.TradingState;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.Property;

public class CXAInstrumentStateBinding extends ObjectBinding<TradingState>
{
	private final Property<CXAMarketStatusType> cxaMarketStatus;
	private final Property<CXAInstrumentStatusType> cxaInstrumentState;

	public CXAInstrumentStateBinding(MarketData marketData, InstrumentId instrumentId)
	{
		this.cxaMarketStatus = marketData.cxaMarketStatusProperty();
		this.cxaInstrumentState = marketData.ensureCXAInstrumentStatus(instrumentId);

		// Binding both properties invalidates this value when either changes, so computeValue runs
		// again on the next read.
		bind(cxaMarketStatus, cxaInstrumentState);
	}

	@Override
	protected TradingState computeValue()
	{
		if(cxaMarketStatus.getValue() != null)
		{
			switch(cxaMarketStatus.getValue())
			{
			case HALTED:
			case CLOSED:
				return new TradingState(cxaMarketStatus.getValue().name(), 0);

			case OPEN:
			case RESUMED:
				CXAInstrumentStatusType instrumentStatusType = cxaInstrumentState.getValue();
				if(instrumentStatusType != null)
				{
					switch (instrumentStatusType)
					{
					case ACTIVE:
						return new TradingState("OPEN", 0);
					default:
						return new TradingState(instrumentStatusType.name(), 0);
					}
				}
				else
				{
					// With the market open but no instrument status yet, the result is null rather
					// than a state.
					return null;
				}
			default:
				return new TradingState("UNDEFINED", 0);
			}
		}
		else
		{
			// A missing market status gives an empty-named state, unlike UNDEFINED for an unlisted
			// status.
			return new TradingState("", 0);
		}

	}

}
