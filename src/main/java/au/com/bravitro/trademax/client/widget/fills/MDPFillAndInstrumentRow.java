package au.com.bravitro.trademax.client.widget.fills;

import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionHandle;

import com.dionglobal.trademax.common.ref.Reference;
import com.dionglobal.trademax.mdp.protocol.MDPExecutionReportFill;

/**
 * One row of the fills table: a pushed fill and its instrument. The instrument arrives through
 * InstrumentSubscriptionManager; the handle of that subscription is put into the reference by
 * FillsWidget once subscribe returns, and dispose() ends the subscription.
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

    /**
     * Replaces the fill with a newer report of the same fill.
     */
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
        SubscriptionHandle handle = subscriptionHandle.get();
        if (handle != null) {
            handle.unsubscribe();
            subscriptionHandle.set(null);
        }
        instrument = null;
    }
}
