package au.com.bravitro.trademax.client.widget.orderpad.working.amendline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class WorkingAmendLineOrderPadPresenter {
}
