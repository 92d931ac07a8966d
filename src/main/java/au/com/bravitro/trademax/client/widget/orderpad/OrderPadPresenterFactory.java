/*
 * Provides one getter for each order pad dialog: new order, amend, cancel, tick, submit,
 * working-line amend, submit, tick and delete, operator working-line amend, submit and delete, and
 * market direct. Most kinds have a TMC twin that returns its own presenter type. Cancel, both
 * delete-line kinds and market direct have no twin. No getter takes arguments, so the caller picks
 * a presenter by calling the getter for the action and the order flavour.
 */
package au.com.bravitro.trademax.client.widget.orderpad;

import au.com.bravitro.trademax.client.widget.orderpad.amend.AmendOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.cancel.CancelOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.direct.dialog.MarketDirectOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.operator.working.amendline.OperatorWorkingAmendLineOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.operator.working.deleteline.OperatorWorkingDeleteLineOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.operator.working.submit.OperatorWorkingSubmitOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.submit.SubmitOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tick.TickOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.TMCOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.amend.TMCAmendOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.amendline.TMCWorkingAmendLineOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.opamendline.TMCOperatorWorkingAmendLineOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.opsubmitline.TMCOperatorWorkingSubmitOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.submit.TMCSubmitOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.submitline.TMCWorkingSubmitOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.tick.TMCTickOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.tmc.tickline.TMCWorkingTickLineOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.working.amendline.WorkingAmendLineOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.working.deleteline.WorkingDeleteLineOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.working.submit.WorkingSubmitOrderPadPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.working.tickline.WorkingTickLineOrderPadPresenter;

public interface OrderPadPresenterFactory {
	/**
	 * Plain new-order pad; its twin is getTMCOrderPadPresenter.
	 */
	OrderPadPresenter getOrderPadPresenter();

	/**
	 * Each TMC getter returns a separate presenter type, so a caller that needs the TMC form must
	 * call that getter explicitly.
	 */
	TMCOrderPadPresenter getTMCOrderPadPresenter();

	AmendOrderPadPresenter getAmendOrderPadPresenter();
	
	TMCAmendOrderPadPresenter getTMCAmendOrderPadPresenter();

	/**
	 * Cancel has no TMC twin in this interface.
	 */
	CancelOrderPadPresenter getCancelOrderPadPresenter();

	TickOrderPadPresenter getTickOrderPadPresenter();

	TMCTickOrderPadPresenter getTMCTickOrderPadPresenter();

	SubmitOrderPadPresenter getSubmitOrderPadPresenter();
	
	TMCSubmitOrderPadPresenter getTMCSubmitOrderPadPresenter();

	WorkingAmendLineOrderPadPresenter getWorkingAmendLineOrderPadPresenter();
	
	TMCWorkingAmendLineOrderPadPresenter getTMCWorkingAmendLineOrderPadPresenter();

	/**
	 * This submit getter has no "Line" in its name, unlike the amend, tick and delete working-line
	 * getters; its twin is getTMCWorkingSubmitOrderPadPresenter.
	 */
	WorkingSubmitOrderPadPresenter getWorkingSubmitOrderPadPresenter();

	TMCWorkingSubmitOrderPadPresenter getTMCWorkingSubmitOrderPadPresenter();

	WorkingTickLineOrderPadPresenter getWorkingTickLineOrderPadPresenter();
	
	TMCWorkingTickLineOrderPadPresenter getTMCWorkingTickLineOrderPadPresenter();

	/**
	 * No TMC twin is declared for deleting a working line, in either the plain or the operator
	 * form.
	 */
	WorkingDeleteLineOrderPadPresenter getWorkingDeleteLineOrderPadPresenter();
	
	/**
	 * The operator forms cover amending, submitting and deleting working lines, but not ticking
	 * them.
	 */
	OperatorWorkingAmendLineOrderPadPresenter getOperatorWorkingAmendLineOrderPadPresenter();
	
	TMCOperatorWorkingAmendLineOrderPadPresenter getTMCOperatorWorkingAmendLineOrderPadPresenter();

	OperatorWorkingSubmitOrderPadPresenter getOperatorWorkingSubmitOrderPadPresenter();

	TMCOperatorWorkingSubmitOrderPadPresenter getTMCOperatorWorkingSubmitOrderPadPresenter();

	OperatorWorkingDeleteLineOrderPadPresenter getOperatorWorkingDeleteLineOrderPadPresenter();
	
	/**
	 * The market direct pad is declared once, with no TMC form.
	 */
	MarketDirectOrderPadPresenter getMarketDirectOrderPadPresenter();

}
