package au.com.bravitro.trademax.client.widget.resetpassword;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.ConnectManager;
import au.com.bravitro.trademax.client.settings.ClientSetting;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.client.protocol.TCResetPasswordRequest;
import com.google.inject.Inject;

import io.netty.channel.ChannelFuture;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Asks the primary server of the saved settings to reset a user's password; the server mails a
 * temporary one.
 */
public class ResetPasswordPresenter extends AbstractDialogFXPresenter<ResetPasswordView> {

    private final ConnectManager connectManager;
    private final ClientSession clientSession;
    private final ClientSettings clientSettings;

    @Inject
    public ResetPasswordPresenter(ResetPasswordView view, SceneFactory sceneFactory, ConnectManager connectManager,
                                  ClientSession clientSession, ClientSettings clientSettings) {
        super(view, sceneFactory);
        this.connectManager = connectManager;
        this.clientSession = clientSession;
        this.clientSettings = clientSettings;
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setResizable(false);
        stage.setTitle("Reset Password");
    }

    public void reset(String username) {
        getView().setMessage("Connecting...");
        ChannelFuture connected;
        try {
            connected = connectManager.connect(clientSettings.get(ClientSetting.CONNECT_SERVER),
                    Integer.parseInt(clientSettings.get(ClientSetting.CONNECT_PORT)),
                    "HTTP".equalsIgnoreCase(clientSettings.get(ClientSetting.CONNECT_MODE)),
                    Boolean.parseBoolean(clientSettings.get(ClientSetting.CONNECT_USE_PROXY)));
        } catch (RuntimeException e) {
            getView().setMessage("Invalid Server Settings");
            return;
        }
        connected.addListener(future -> Platform.runLater(() -> {
            if (!future.isSuccess()) {
                getView().setMessage("Failed: " + future.cause().getMessage());
                return;
            }
            clientSession.sendRequest(clientSession.prepareMessage(TCMessage.MessageType.RESET_PASSWORD_REQUEST)
                    .setResetPasswordRequest(TCResetPasswordRequest.newBuilder().setUsername(username)).build(), response -> {
                connected.channel().close();
                getView().setMessage(response.getResponseStatus() == TCMessage.ResponseStatus.SUCCESS
                        ? "A temporary password has been sent to " + username
                        : "Failed: " + response.getFailureReason());
            });
        }));
    }
}
