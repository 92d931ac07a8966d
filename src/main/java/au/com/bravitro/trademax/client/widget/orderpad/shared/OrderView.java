package au.com.bravitro.trademax.client.widget.orderpad.shared;

import javafx.scene.control.TextField;

/**
 * The account and instrument fields every order pad shows. A pad without one of the account
 * detail fields returns null for it.
 */
public interface OrderView {

    TextField getAccountDetails();

    TextField getAccountNumber();

    TextField getAccountName();

    TextField getInstrumentId();
}
