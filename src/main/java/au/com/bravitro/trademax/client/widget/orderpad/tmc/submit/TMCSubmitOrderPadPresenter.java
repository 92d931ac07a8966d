/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package au.com.bravitro.trademax.client.widget.orderpad.tmc.submit;

public class TMCSubmitOrderPadPresenter {
}
