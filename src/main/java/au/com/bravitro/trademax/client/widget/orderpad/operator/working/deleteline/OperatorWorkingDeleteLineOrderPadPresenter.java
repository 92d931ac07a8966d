/*
 * Declares a presenter class with no fields or methods.
 */
package au.com.bravitro.trademax.client.widget.orderpad.operator.working.deleteline;

public class OperatorWorkingDeleteLineOrderPadPresenter {
}
