package au.com.bravitro.trademax.client.widget.orderpad.operator.working.submit;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class OperatorWorkingSubmitOrderPadPresenter {
}
