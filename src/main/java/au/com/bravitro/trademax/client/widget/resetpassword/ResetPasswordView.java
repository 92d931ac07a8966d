package au.com.bravitro.trademax.client.widget.resetpassword;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ResetPasswordView extends AbstractFXView<ResetPasswordPresenter> {

    @FXML
    private TextField username;
    @FXML
    private Label message;

    public ResetPasswordView() {
        initWidget(FXBinder.createAndBindUi(this));
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    @FXML
    public void onReset(ActionEvent event) {
        if (username.getText() == null || username.getText().isBlank()) {
            setMessage("Please input a username");
        } else {
            getPresenter().reset(username.getText().trim());
        }
    }

    @FXML
    public void onClose(ActionEvent event) {
        getPresenter().dismiss();
    }
}
