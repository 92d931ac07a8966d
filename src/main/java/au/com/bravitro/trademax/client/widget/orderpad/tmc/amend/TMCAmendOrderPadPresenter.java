package au.com.bravitro.trademax.client.widget.orderpad.tmc.amend;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCAmendOrderPadPresenter {
}
