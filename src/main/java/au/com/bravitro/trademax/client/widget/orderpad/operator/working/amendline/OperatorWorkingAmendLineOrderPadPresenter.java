/*
 * Declares a presenter class that has no fields or methods.
 */
package au.com.bravitro.trademax.client.widget.orderpad.operator.working.amendline;

public class OperatorWorkingAmendLineOrderPadPresenter {
}
