package au.com.bravitro.trademax.client.widget.orderpad.tmc.opamendline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCOperatorWorkingAmendLineOrderPadPresenter {
}
