package au.com.bravitro.trademax.client.widget.orderpad.shared;

import javafx.scene.control.TextField;

/**
 * The account and instrument fields of an order pad; a pad without an account field returns null.
 */
public interface OrderView {

    TextField getAccountDetails();

    TextField getAccountNumber();

    TextField getAccountName();

    TextField getInstrumentId();
}
