/*
 * JavaFX view for the login dialog: it holds the FXML-bound controls, forwards button actions to
 * LoginPresenter and exposes methods the presenter calls to show status. Login input is checked
 * for an empty username or password here, before the presenter is ever asked to connect.
 */
package au.com.bravitro.trademax.client.widget.login;

import au.com.bravitro.trademax.client.support.PlatformSupport;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.TextFlow;

public class LoginView extends AbstractFXView<LoginPresenter> {

    @FXML
    private TextField username;
    @FXML
    private PasswordField password;
    @FXML
    private TextFlow message;
    @FXML
    private Hyperlink clientDownloadLink;
    @FXML
    private Button loginButton;
    @FXML
    private Button serverButton;
    @FXML
    private ImageView imageView;
    @FXML
    private TextField mfaCode;

    private final PlatformSupport platformSupport;

    @Inject
    public LoginView(PlatformSupport platformSupport) {
        this.platformSupport = platformSupport;
        // Binding has to happen first, because the @FXML fields used just below are only populated
        // by it.
        initWidget(FXBinder.createAndBindUi(this));

        imageView.setImage(new Image(getClass().getResourceAsStream("/images/light-logo.png")));

        // The button text is set as a styled Label graphic so it can use the login-button-label
        // CSS class.
        Label label = new Label("Login");
        label.getStyleClass().add("login-button-label");
        loginButton.setGraphic(label);
    }

    public void onConnectionSettings(ActionEvent actionEvent) {
        getPresenter().showConnectionSettings();
    }

    @FXML
    public void onLogin(ActionEvent actionEvent) {
        hideClientDownloadLink();

        String usernameStr = username.getText();
        String passwordStr = password.getText();
        // An empty MFA code is still passed on, since only the username and password are required
        // here.
        if (Strings.isNullOrEmpty(usernameStr) || Strings.isNullOrEmpty(passwordStr)) {
            setMessage("Please input valid username and password", true);
        } else {
            getPresenter().login(usernameStr, passwordStr, mfaCode.getText());
        }
    }

    @FXML
    public void onResetPassword(ActionEvent actionEvent) {
        getPresenter().showResetPassword();
    }

    @FXML
    public void onClose(ActionEvent actionEvent) {
        getPresenter().loginCancelled();
    }

    /**
     * Replaces whatever the flow held with a single label, so only the latest message is ever
     * shown. The error style class is added on top of login-message.
     */
    public void setMessage(String message, boolean isError) {
        Label label = new Label(message);
        label.setWrapText(true);
        label.setText(message);
        label.setPrefWidth(440);
        label.getStyleClass().add("login-message");
        if (isError) {
            label.getStyleClass().add("error");
        }

        this.message.getChildren().clear();
        this.message.getChildren().add(label);
        this.message.setVisible(true);
    }

    /**
     * Hides the flow before emptying it, the reverse of setMessage, which fills it and then makes
     * it visible.
     */
    public void clearMessage() {
        message.setVisible(false);
        message.getChildren().clear();
    }

    public void hideClientDownloadLink() {
        clientDownloadLink.setVisible(false);
    }

    public void showClientDownloadLink() {
        clientDownloadLink.setVisible(true);
    }

    /**
     * Opened through PlatformSupport so the desktop's own browser handles the address.
     */
    @FXML
    public void onDownloadClient(ActionEvent actionEvent) {
        platformSupport.openUrl("https://downloads.vendor.example/");
    }
}
