/*
 * Declares a class that has no fields or methods of its own.
 */
package au.com.bravitro.trademax.client.widget.orderpad.working.tickline;

public class WorkingTickLineOrderPadPresenter {
}
