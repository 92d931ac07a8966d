/*
 * Reset-password dialog view; onReset and onClose pass the user's actions to the presenter, which
 * reads the public message label.
 */
package au.com.bravitro.trademax.client.widget.resetpassword;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ResetPasswordView extends AbstractFXView<ResetPasswordPresenter> {

    public TextField username;
    public Label message;

    public ResetPasswordView() {
        initWidget(FXBinder.createAndBindUi(this));
    }

    public void onReset() {
        // Surrounding spaces are dropped, so " bob " is sent as bob.
        getPresenter().reset(username.getText().trim());
    }

    public void onClose() {
        getPresenter().dismiss();
    }
}
