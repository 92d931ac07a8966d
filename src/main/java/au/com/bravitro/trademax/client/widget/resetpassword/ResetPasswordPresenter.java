/*
 * Dialog presenter that asks a server to reset a user's password. reset opens a fresh connection
 * from the saved connection settings. Once the connection succeeds, it sends a reset-password
 * request for the username through the client session. The response closes that connection, and
 * each step's outcome is written to the view's message label.
 */
package au.com.bravitro.trademax.client.widget.resetpassword;

import static au.com.bravitro.trademax.client.settings.ClientSetting.*;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.ConnectManager;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.client.protocol.TCResetPasswordRequest;
import com.google.inject.Inject;

import io.netty.channel.ChannelFuture;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/** Asks the primary server of the saved settings to reset a password; the server mails a temporary one. */
public class ResetPasswordPresenter extends AbstractDialogFXPresenter<ResetPasswordView> {

    private final ConnectManager connectManager;
    private final ClientSession clientSession;
    private final ClientSettings settings;

    @Inject
    public ResetPasswordPresenter(ResetPasswordView view, SceneFactory sceneFactory, ConnectManager connectManager,
                                  ClientSession clientSession, ClientSettings settings) {
        super(view, sceneFactory);
        this.connectManager = connectManager;
        this.clientSession = clientSession;
        this.settings = settings;
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setTitle("Reset Password");
    }

    public void reset(String username) {
        Label message = getView().message;
        ChannelFuture connected;
        try {
            // Integer.parseInt rejects a missing or non-numeric port. A mode of HTTP in any case
            // makes the third argument true, and the proxy flag is true only for the text true in
            // any case.
            connected = connectManager.connect(settings.get(CONNECT_SERVER), Integer.parseInt(settings.get(CONNECT_PORT)),
                    "HTTP".equalsIgnoreCase(settings.get(CONNECT_MODE)), Boolean.parseBoolean(settings.get(CONNECT_USE_PROXY)));
        } catch (RuntimeException e) {
            message.setText("Invalid Server Settings");
            return;
        }
        message.setText("Connecting...");
        // Netty runs future listeners on its own thread, so the label updates are moved onto the
        // FX thread.
        connected.addListener(future -> Platform.runLater(() -> {
            if (!future.isSuccess()) {
                message.setText("Failed: " + future.cause().getMessage());
                return;
            }
            clientSession.sendRequest(clientSession.prepareMessage(TCMessage.MessageType.RESET_PASSWORD_REQUEST)
                    .setResetPasswordRequest(TCResetPasswordRequest.newBuilder().setUsername(username)).build(), response -> {
                // The connection serves this single request, so it is closed before the outcome is
                // shown.
                connected.channel().close();
                message.setText(response.getResponseStatus() == TCMessage.ResponseStatus.SUCCESS
                        ? "A temporary password has been sent to " + username : "Failed: " + response.getFailureReason());
            });
        }));
    }
}
