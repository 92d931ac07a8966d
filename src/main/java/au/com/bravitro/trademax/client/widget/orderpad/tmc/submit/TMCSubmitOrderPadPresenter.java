package au.com.bravitro.trademax.client.widget.orderpad.tmc.submit;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCSubmitOrderPadPresenter {
}
