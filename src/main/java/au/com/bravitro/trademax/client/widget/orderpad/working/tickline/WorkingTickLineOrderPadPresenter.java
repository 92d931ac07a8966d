package au.com.bravitro.trademax.client.widget.orderpad.working.tickline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class WorkingTickLineOrderPadPresenter {
}
