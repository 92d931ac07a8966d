/*
 * Declares a class that has no fields or methods of its own.
 */
package au.com.bravitro.trademax.client.widget.orderpad.submit;

public class SubmitOrderPadPresenter {
}
