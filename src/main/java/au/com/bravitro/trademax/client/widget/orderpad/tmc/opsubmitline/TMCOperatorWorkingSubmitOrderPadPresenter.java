package au.com.bravitro.trademax.client.widget.orderpad.tmc.opsubmitline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCOperatorWorkingSubmitOrderPadPresenter {
}
