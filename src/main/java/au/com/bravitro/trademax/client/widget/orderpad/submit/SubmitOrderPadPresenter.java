package au.com.bravitro.trademax.client.widget.orderpad.submit;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class SubmitOrderPadPresenter {
}
