/*
 * Runs a two-factor dialog with three panels, placing one of three prebuilt nodes in the content
 * box. The panel first shown depends on the MFA type that the server reports. Enabling fetches a
 * base64 QR image, shows it and moves to the verify panel. Verify and disable each send the code
 * the user typed, and on success they close the dialog through the presenter and post a
 * notification on the event bus. init must run before any handler, because every handler uses the
 * provider or bus that init stores.
 */
package au.com.bravitro.trademax.client.widget.mfa;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.types.MFATypeProxy;
import au.com.bravitro.trademax.client.events.ShowNotificationEvent;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import com.google.common.eventbus.EventBus;
import com.google.inject.Provider;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class MFASetupView extends AbstractFXView<MFASetupPresenter> {

	/**
	 * Picks the node that setMode puts into content; a null mode leaves content empty.
	 */
	enum Mode {
		ENABLE, VERIFY, DISABLE;
	}
	
	private Provider<ClientContext> clientContextProvider;
	private EventBus eventBus;
	
	@FXML
	private Button enableButton;
	@FXML
	private Button disableButton;
	@FXML
	public Button verifyButton;
	@FXML
	private VBox verifyContainer;
	@FXML
	private VBox disableContainer;
	@FXML
	public ImageView qrCodeImageView;
	@FXML
	public TextField verificationCodeTextField;
	@FXML
	public TextField disableVerificationCodeTextField;
	@FXML
	public VBox content;
	
	public MFASetupView() {
		initWidget(FXBinder.createAndBindUi(this));
		// Content starts empty, so no panel shows until the reply to init's query picks one.
		setMode(null);
	}
	
	public void init(Provider<ClientContext> clientContextProvider, EventBus eventBus) {
		this.clientContextProvider = clientContextProvider;
		this.eventBus = eventBus;
		this.clientContextProvider.get().getMFAType().fire(new AbstractReceiver<MFATypeProxy>() {
			@Override
			public void onSuccess(MFATypeProxy mfaType) {
				// Only TOTP counts as enabled; any other value, including null, shows the enable
				// button.
				if (mfaType == MFATypeProxy.TOTP) {
					setMode(Mode.DISABLE);
				}
				else {
					setMode(Mode.ENABLE);
				}
			}
		});
	}
	
	public void setMode(Mode newMode) {
		// The same node instances are reused on every switch, so clearing first keeps at most one
		// panel in content.
		content.getChildren().clear();
		Node newChild = null;
		if (newMode != null) {
			switch (newMode) {
			case ENABLE:
				newChild = enableButton;
				break;
			case VERIFY:
				newChild = verifyContainer;
				break;
			case DISABLE:
				newChild = disableContainer;
				break;
			}
		}
		if (newChild != null) {
			content.getChildren().add(newChild);
		}
	}
	
	public void onEnable() {
		// The button stays disabled until a reply arrives, which blocks repeat requests; it is
		// re-enabled only in onSuccess.
		enableButton.setDisable(true);
		clientContextProvider.get().initialiseEnableMFA().fire(new AbstractReceiver<String>() {
			@Override
			public void onSuccess(String mfaCodeImageBase64) {
				enableButton.setDisable(false);
				// The reply is a base64 string, which is decoded to bytes so Image can read it
				// from memory.
				qrCodeImageView.setImage(new Image(new ByteArrayInputStream(Base64.getDecoder().decode(mfaCodeImageBase64))));
				setMode(Mode.VERIFY);
			}
		});				
	}
	
	public void onDisable() {
		disableButton.setDisable(true);
		clientContextProvider.get().disableMFA(disableVerificationCodeTextField.getText()).fire(new AbstractReceiver<Boolean>() {
			@Override
			public void onSuccess(Boolean disabled) {
				disableButton.setDisable(false);
				if (disabled) {
					getPresenter().close();
					eventBus.post(new ShowNotificationEvent("Success", "Two-Factor Authentication Disabled"));
				}
				else {
					// A rejected code leaves the dialog open on the same panel, so the user can
					// try again.
					eventBus.post(new ShowNotificationEvent("Error", "Verification failed"));
				}
			}
		});
	}
	
	public void onCancel() {
		getPresenter().close();
	}
	
	public void onVerify() {
		verifyButton.setDisable(true);
		clientContextProvider.get().verifyEnableMFA(verificationCodeTextField.getText()).fire(new AbstractReceiver<Boolean>() {
			@Override
			public void onSuccess(Boolean enabled) {
				verifyButton.setDisable(false);
				if (enabled) {
					getPresenter().close();
					eventBus.post(new ShowNotificationEvent("Success", "Two-Factor Authentication Enabled"));
				}
				else {
					eventBus.post(new ShowNotificationEvent("Error", "Verification failed"));
				}
			}
		});
	}
}
