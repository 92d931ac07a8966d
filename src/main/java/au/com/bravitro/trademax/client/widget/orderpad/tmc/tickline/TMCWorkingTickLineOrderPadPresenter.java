package au.com.bravitro.trademax.client.widget.orderpad.tmc.tickline;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCWorkingTickLineOrderPadPresenter {
}
