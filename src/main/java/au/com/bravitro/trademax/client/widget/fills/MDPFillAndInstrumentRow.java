/*
 * Holds a pushed fill together with its instrument and a reference to the subscription that
 * supplies the row. updateFill replaces the fill in place as newer reports arrive. dispose ends
 * the subscription through the referenced handle.
 */
package au.com.bravitro.trademax.client.widget.fills;

import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionHandle;

import com.dionglobal.trademax.common.ref.Reference;
import com.dionglobal.trademax.mdp.protocol.MDPExecutionReportFill;

/**
 * A fills row: a pushed fill and its instrument, whose subscription dispose() ends.
 */
public class MDPFillAndInstrumentRow {

    private final Reference<SubscriptionHandle> subscriptionHandle;
    private MDPExecutionReportFill fill;
    private Instrument instrument;

    public MDPFillAndInstrumentRow(Reference<SubscriptionHandle> subscriptionHandle, MDPExecutionReportFill fill) {
        this.subscriptionHandle = subscriptionHandle;
        this.fill = fill;
    }

    public MDPExecutionReportFill getFill() {
        return fill;
    }

    public void updateFill(MDPExecutionReportFill fill) {
        this.fill = fill;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void dispose() {
        // Unsubscribes but leaves the fill and instrument in place.
        subscriptionHandle.get().unsubscribe();
    }
}
