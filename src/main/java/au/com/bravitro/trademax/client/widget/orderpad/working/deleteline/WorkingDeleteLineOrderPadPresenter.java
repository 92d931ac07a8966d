package au.com.bravitro.trademax.client.widget.orderpad.working.deleteline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class WorkingDeleteLineOrderPadPresenter {
}
