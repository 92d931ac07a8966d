/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package au.com.bravitro.trademax.client.widget.orderpad.working.amendline;

public class WorkingAmendLineOrderPadPresenter {
}
