package au.com.bravitro.trademax.client.widget.orderpad.tmc.submitline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCWorkingSubmitOrderPadPresenter {
}
