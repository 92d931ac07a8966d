package au.com.bravitro.trademax.client.widget.orderpad.working.submit;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class WorkingSubmitOrderPadPresenter {
}
