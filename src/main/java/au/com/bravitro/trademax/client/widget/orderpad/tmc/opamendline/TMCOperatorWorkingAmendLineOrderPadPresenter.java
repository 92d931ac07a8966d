/*
 * Declares a class with no members beyond those every class has.
 */
package au.com.bravitro.trademax.client.widget.orderpad.tmc.opamendline;

public class TMCOperatorWorkingAmendLineOrderPadPresenter {
}
