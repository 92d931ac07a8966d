package au.com.bravitro.trademax.client.widget.orderpad.tmc.amendline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCWorkingAmendLineOrderPadPresenter {
}
