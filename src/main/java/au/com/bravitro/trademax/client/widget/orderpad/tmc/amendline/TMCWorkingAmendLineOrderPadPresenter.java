/*
 * Declares a class that holds no state and defines no behaviour.
 */
package au.com.bravitro.trademax.client.widget.orderpad.tmc.amendline;

public class TMCWorkingAmendLineOrderPadPresenter {
}
