package au.com.bravitro.trademax.client.widget.orderpad.tmc.tick;

/**
 * Named by OrderPadPresenterFactory; no job opens this pad kind.
 */
public class TMCTickOrderPadPresenter {
}
