/*
 * Pairs a fill fetched from the server with the instrument shown beside it in the fills history
 * table. The fill is fixed, the instrument can be replaced, and dispose drops the instrument
 * reference when the table lets go of the row.
 */
package au.com.bravitro.trademax.client.widget.fills;

import au.com.bravitro.trademax.client.domain.trading.OrderFillProxy;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;

/**
 * A fills history row: a fill from the server and its instrument.
 */
public class FillAndInstrumentRow {

    private final OrderFillProxy orderFillProxy;
    private Instrument instrument;

    public FillAndInstrumentRow(OrderFillProxy orderFillProxy, Instrument instrument) {
        this.orderFillProxy = orderFillProxy;
        this.instrument = instrument;
    }

    public OrderFillProxy getOrderFillProxy() {
        return orderFillProxy;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void dispose() {
        // Only the instrument is cleared; the fill stays readable.
        instrument = null;
    }
}
